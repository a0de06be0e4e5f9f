package ai.garrovio.types.graph.expression.language

/** Operator of a unary operation, with its text in the expression language. */
sealed class UnaryOperationKind(val symbol: String)
