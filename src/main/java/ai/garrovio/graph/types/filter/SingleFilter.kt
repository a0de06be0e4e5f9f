/*
 * Compiles one filter into a DeclaredFilterExpression, taking it either from a structured filter
 * function call or from a user-written boolean expression, as customFormula selects. Each source
 * is compiled inside its own element scope, keyed by the matching introspection property and given
 * a boolean resolve context. The function call is compiled in both modes, but its generated
 * expression text is compiled only when customFormula is false.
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

@Serializable
@SerialName("SingleFilter")
data class SingleFilter(
    val formula: FilterFunctionCall,
    val expression: BooleanExpression,
    val customFormula: Boolean
) : SupportsIntrospection,
    TypeKindProvider,
    CompilableDescriptor<DeclaredFilterExpression> {

    override val introspectionDescriptor: SingleFilterIntrospection
        get() = SingleFilterIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    override fun compile(commitScope: CommitScope, allowEmpty: Boolean): DeclaredFilterExpression {
        // Records customFormula on the scope before either element is compiled.
        commitScope.compileFlag(customFormula)

        val currentResolveContext = commitScope.currentResolveContext

        val builtExpression: DeclaredFilterExpression? = commitScope.elementScope(
            this.introspectionDescriptor.formula,
            currentResolveContext.exprResolveContext(PrimitiveType.Boolean, null, true)
        ) {
            with(FilterCompiler) { compileFilterFunctionCall(formula, customFormula, allowEmpty) }

            if (!customFormula) {
                val formulaString = formula.toExpressionString()
                // A formula that yields no expression string is compiled as an empty
                // BooleanExpression, and allowEmpty is passed on for that case.
                val expr = BooleanExpression(formulaString ?: "")

                compileFilterExpression(expr, allowEmpty)
            } else null
        }

        // Only a custom formula compiles the user-written expression
        val customExpression: DeclaredFilterExpression? = commitScope.elementScope(
            this.introspectionDescriptor.expression,
            currentResolveContext.exprResolveContext(PrimitiveType.Boolean, null, true)
        ) {
            if (!customFormula) null
            else compileFilterExpression(expression, allowEmpty)

        }

        // The custom result takes priority: with customFormula false, customExpression is null, so
        // the expression built from the formula is returned.
        return customExpression ?: builtExpression!!
    }
}
