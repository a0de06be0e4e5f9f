/*
 * Represents a filter as a first condition group followed by additional elements, each joined to
 * the others by an AND or OR operator. It converts the filter into both a display string and a
 * typed expression tree. Both conversions fold from left to right, so each element is combined
 * with everything before it and there is no precedence of and over or. compile renders the string,
 * parses the filter against the scope's resolve context, collects the referenced names as
 * dependencies and then registers the result with the scope.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import ai.garrovio.core.highlighter.InvalidContext
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.expressions.declared.DeclaredValueExpression
import ai.garrovio.expressions.language.main.BinaryOperation
import ai.garrovio.expressions.language.main.Empty
import ai.garrovio.expressions.language.main.ReferenceName
import ai.garrovio.expressions.language.main.TypedGarrovioExpression
import ai.garrovio.expressions.resolve.ExpressionResolveContext
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.expression.language.And
import ai.garrovio.types.graph.expression.language.Or
import ai.garrovio.types.graph.field.CompiledField

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SerialName("FilterFormula")
@Serializable
data class FilterFormula(val newFirstElement: ConditionGroup, val additionalElements: List<FilterAdditionalElement>) :
    SupportsIntrospection, TypeKindProvider, CompilableDescriptor<DeclaredFilterExpression> {
    val additionalElementsJs: Array<FilterAdditionalElement> by lazy {
        additionalElements.toTypedArray()
    }

    override val introspectionDescriptor: FilterFormulaIntrospection get() = FilterFormulaIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    fun toExpressionString(): String? {
        // The fold starts from the first group's string. A null accumulator is replaced by the
        // next element's string, and an element that renders null is skipped. Otherwise both sides
        // are wrapped in parentheses, so A, AND B, OR C gives "((A) and (B)) or (C)". The result
        // is null only when every part renders null.
        return additionalElements.fold(newFirstElement.toExpressionString()) { acc, (op, e) ->
            if (acc == null) {
                e.toExpressionString()
            } else {
                val stringOp = when (op) {
                    LogicOperation.AND -> "and"
                    LogicOperation.OR -> "or"
                }
                val eExpression = e.toExpressionString()
                if (eExpression == null) {
                    acc
                } else {
                    "($acc) $stringOp ($eExpression)"
                }
            }
        }
    }

    internal fun toGarrovioExpression(
        resolveName: (name: String) -> CompiledField?,
        runParse: (expr: String) -> DeclaredValueExpression,
    ): TypedGarrovioExpression? {
        return additionalElements.fold(
            newFirstElement.toGarrovioExpression(
                resolveName,
                runParse,
            ),
        ) { acc, (op, e) ->
            val element = e.toGarrovioExpression(resolveName, runParse)
            // A null or Empty accumulator is replaced by the element. Leading empty groups
            // therefore drop out, and the operator attached to the first non-empty element is
            // ignored.
            if (acc == null || acc.expression == Empty) {
                element
            } else if (element == null || element.expression == Empty) {
                acc
            } else {
                val kind = when (op) {
                    LogicOperation.AND -> And
                    LogicOperation.OR -> Or
                }
                val res = BinaryOperation(acc.expression, element.expression, kind)
                // The type map merges both sides' entries and records the new node as Boolean, so
                // the final map holds a type for each node it keeps. With Map plus, an entry from
                // the right side overrides a duplicate key from the left side.
                val resTypes = acc.exprTypes + element.exprTypes + (res to PrimitiveType.Boolean)
                TypedGarrovioExpression(res, resTypes)
            }
        }
    }

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): DeclaredFilterExpression {
        // The string is built before the context check so that the error message can quote it. An
        // all-null formula renders as an empty string here.
        val filterExpression = this.toExpressionString().orEmpty()
        val currentResolveContext = commitScope.currentResolveContext
        // Names cannot be resolved outside an ExpressionResolveContext, so compile reports an
        // InvalidContext highlight and returns the empty filter instead of throwing.
        if (currentResolveContext !is ExpressionResolveContext) {
            commitScope.addHighlighterToScope(InvalidContext("compileFilterExpression for $filterExpression cannot be evoked in this context"))
            return DeclaredFilterExpression.empty
        }
        val filterParsed = this.toGarrovioExpression({ e ->
            currentResolveContext.resolveName(e).resolvedTo?.target
        }, { e ->
            currentResolveContext.exprResolveContext().compileExpression(e, allowEmpty = true)
        })
        // Dependencies are the names of the ReferenceName nodes that are keys in the type map. A
        // null parse gives an empty list.
        val dependsOn = filterParsed?.exprTypes?.keys?.filterIsInstance<ReferenceName>()?.map { it.name }.orEmpty()
        return DeclaredFilterExpression(filterExpression, filterParsed, false, dependsOn).also {
            commitScope.compileKind(it)
        }
    }
}
