/*
 * Multiplication operator, written as * in expressions.
 */
package ai.garrovio.types.graph.expression.language

data object Mul : BinaryOperationKind("*")
