/*
 * Describes one parameter of a callable function and checks candidate argument types against the
 * types it allows.
 */
package ai.garrovio.expressions.functions

import ai.garrovio.types.graph.expression.ExpressionType

/**
 * One argument of a [FunctionDeclaration]. [name] is bracketed (`[value]`); a null [defaultValue]
 * means the argument is required.
 */
open class FunctionArgument(
    val name: String,
    val argumentDescription: String,
    val typeSet: Set<ExpressionType>,
    val defaultValue: Any? = null,
) {
    /**
     * True when any allowed type fits; an empty typeSet accepts nothing.
     */
    fun accepts(type: ExpressionType): Boolean = typeSet.any { FunctionDeclaration.fits(type, it) }
}
