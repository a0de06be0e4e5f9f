/*
 * Compiles a serializable filter into a DeclaredFilterExpression, taking either the structured
 * formula or the raw boolean expression depending on customFormula. compile records the flag on
 * the commit scope, then opens one element scope per field, each resolving to a nullable Boolean
 * type. The branch the flag selects produces the result and the other yields null.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.declared.DeclaredFilterExpression
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.resolve.exprResolveContext
import ai.garrovio.graph.declared.commit.CommitScope
import ai.garrovio.graph.declared.commit.CompilableDescriptor
import ai.garrovio.types.graph.expression.PrimitiveType

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A filter is a data type combining a [formula] and an [expression]
 * and either uses one or the other.
 * <br>
 * When [customFormula] is <code>true</code>, the filter is compiled from
 * [expression]; otherwise it is compiled from [formula].
 */
@Serializable
@SerialName("Filter")
data class Filter(
    val formula: FilterFormula,
    val expression: BooleanExpression,
    val customFormula: Boolean,
) : SupportsIntrospection,
    TypeKindProvider,
    CompilableDescriptor<DeclaredFilterExpression> {
    override val introspectionDescriptor get() = FilterIntrospection
    override val typeKind get() = TypeKindEnum.Type

    override fun compile(
        commitScope: CommitScope,
        allowEmpty: Boolean,
    ): DeclaredFilterExpression {
        commitScope.compileFlag(customFormula)

        val currentResolveContext = commitScope.currentResolveContext

        val constructedFilterExpression =
            commitScope.elementScope(
                introspectionDescriptor.formula,
                currentResolveContext.exprResolveContext(PrimitiveType.Boolean, allowNull = true),
            ) {
                // compileFilterFormula runs in both modes and is given the flag, so the formula
                // field is processed even when the custom expression is used; only the descriptor
                // compilation below depends on the flag.
                with(FilterCompiler) { compileFilterFormula(formula, customFormula, allowEmpty) }
                if (!customFormula) compileDescriptor(formula) else null
            }

        val customFilter =
            commitScope.elementScope(
                introspectionDescriptor.expression,
                currentResolveContext.exprResolveContext(PrimitiveType.Boolean, allowNull = true),
            ) {
                // With customFormula false this scope still opens for the expression field but
                // produces null.
                if (customFormula) {
                    compileFilterExpression(expression, allowEmpty)
                } else {
                    null
                }
            }

        // Because the unselected branch is null, this picks the selected one; the exception fires
        // only when that selected branch itself yields null.
        return customFilter
            ?: constructedFilterExpression
            ?: throw IllegalArgumentException("Custom formula is null, so constructedFilterExpression should be present")
    }
}
