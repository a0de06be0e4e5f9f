/*
 * Binary subtraction, written as -; unary minus is a separate operator kind.
 */
package ai.garrovio.types.graph.expression.language

data object Minus : BinaryOperationKind("-")
