/*
 * Holds a filter as one leading condition plus further conditions, each joined to the preceding
 * result by AND or OR, and turns it into either expression text or a typed expression tree. Both
 * conversions fold left to right, so earlier conditions nest deepest, and conditions that yield
 * nothing are skipped.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.language.main.BinaryOperation
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.language.And
import ai.garrovio.types.graph.expression.language.BinaryOperationKind
import ai.garrovio.types.graph.expression.language.Or
import ai.garrovio.types.graph.field.CompiledField

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ConditionGroup")
data class ConditionGroup(
    val firstElement: FilterFunctionCall,
    val additionalElements: List<AdditionalFilterFunctionCall> = listOf()
) : SupportsIntrospection, TypeKindProvider {
    /**
     * A lone first element is returned without extra parentheses; otherwise the whole group is
     * wrapped, e.g. a, OR b, AND c gives (((a) or (b)) and (c)). The result is null only if every
     * element yields null.
     */
    fun toExpressionString(): String? {
        return if (additionalElements.isEmpty())
            firstElement.toExpressionString()
        else {
            val group = additionalElements.fold(firstElement.toExpressionString()) { acc, (op, e) ->
                if (acc == null) e.toExpressionString() else {
                    val stringOp = when (op) {
                        LogicOperation.AND -> "and"
                        LogicOperation.OR -> "or"
                    }
                    // A null element leaves the accumulated text unchanged instead of ending the
                    // fold.
                    val elementExpression = e.toExpressionString() ?: return@fold acc
                    "($acc) $stringOp ($elementExpression)"
                }
            }
            group?.let { "($it)" }
        }
    }

    /**
     * Combines the conditions left to right; elements without an expression are skipped.
     */
    internal fun toGarrovioExpression(
        resolveName: (String) -> CompiledField?,
        runParse: (String) -> DeclaredValueExpression
    ): TypedGarrovioExpression? {
        return additionalElements.fold(firstElement.toGarrovioExpression(resolveName, runParse)) { acc, (op, e) ->
            val element = e.toGarrovioExpression(resolveName, runParse)
            // Empty counts like null: an empty or null accumulator is replaced by the element as
            // it is, and an empty or null element is skipped.
            if (acc == null || acc.expression == Empty) element else if (element == null || element.expression == Empty) acc else {
                val kind: BinaryOperationKind = when (op) {
                    LogicOperation.AND -> And
                    LogicOperation.OR -> Or
                }
                val res = BinaryOperation(acc.expression, element.expression, kind)
                // Carries over the types recorded for both operands and adds the new node, typed
                // Boolean.
                TypedGarrovioExpression(res, acc.exprTypes + element.exprTypes + (res to PrimitiveType.Boolean))
            }
        }
    }

    /**
     * Converted on first access and then reused for this instance.
     */
    val additionalElementsJs by lazy { additionalElements.toTypedArray() }

    override val introspectionDescriptor: ConditionGroupIntrospection
        get() = ConditionGroupIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

}
