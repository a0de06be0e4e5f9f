/*
 * Represents an operator applied to two operands; toString wraps every operation in parentheses,
 * so nesting stays visible when printed.
 */
package ai.garrovio.expressions.language.main

import ai.garrovio.types.graph.expression.language.BinaryOperationKind

data class BinaryOperation(val left: GarrovioExpression, val right: GarrovioExpression, val op: BinaryOperationKind) : GarrovioExpression {
    override fun toString(): String = "($left ${op.symbol} $right)"
}
