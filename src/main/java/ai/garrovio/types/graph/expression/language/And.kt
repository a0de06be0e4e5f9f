/*
 * Logical conjunction operator, written as the word and.
 */
package ai.garrovio.types.graph.expression.language

data object And : BinaryOperationKind("and")
