/*
 * Represents a one-operand operator node, printed as its symbol followed by the operand in
 * parentheses.
 */
package ai.garrovio.expressions.language.main

import ai.garrovio.types.graph.expression.language.UnaryOperationKind

data class UnaryOperation(val operand: GarrovioExpression, val op: UnaryOperationKind) : GarrovioExpression {
    override fun toString(): String = "${op.symbol}($operand)"
}
