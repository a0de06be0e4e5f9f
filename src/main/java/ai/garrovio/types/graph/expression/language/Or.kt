/*
 * Logical disjunction operator, written as the word or.
 */
package ai.garrovio.types.graph.expression.language

data object Or : BinaryOperationKind("or")
