package ai.garrovio.types.graph.expression.language

/** Operator of a binary operation, with its text in the expression language. */
sealed class BinaryOperationKind(val symbol: String)
