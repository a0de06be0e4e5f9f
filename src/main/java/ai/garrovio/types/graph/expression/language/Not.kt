/*
 * Unary logical negation, written as the word not.
 */
package ai.garrovio.types.graph.expression.language

data object Not : UnaryOperationKind("not")
