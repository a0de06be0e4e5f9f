/*
 * Greater-than-or-equal comparison, written as >= in expressions.
 */
package ai.garrovio.types.graph.expression.language

data object Geq : BinaryOperationKind(">=")
