/*
 * Strict less-than comparison, written as < in expressions.
 */
package ai.garrovio.types.graph.expression.language

data object Lt : BinaryOperationKind("<")
