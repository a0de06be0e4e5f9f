/*
 * Pairs a parsed tree with a type per node; the overall type is the root's entry, null when the
 * map lacks it.
 */
package ai.garrovio.expressions.language.main

import ai.garrovio.types.graph.expression.ExpressionType

/** An expression tree with the type of each of its nodes. */
class TypedGarrovioExpression(val expression: GarrovioExpression, inputTypes: Map<GarrovioExpression, ExpressionType>) {
    val exprTypes: Map<GarrovioExpression, ExpressionType> = inputTypes

    /** The type of the whole expression. */
    val type: ExpressionType? get() = exprTypes[expression]

    /**
     * Covers both tree and type map, so one tree typed two ways is unequal; hashCode combines the
     * same two parts.
     */
    override fun equals(other: Any?): Boolean =
        other is TypedGarrovioExpression && other.expression == expression && other.exprTypes == exprTypes

    override fun hashCode(): Int = expression.hashCode() * 31 + exprTypes.hashCode()

    override fun toString(): String = expression.toString()
}
