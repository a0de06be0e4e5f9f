package ai.garrovio.types.graph.expression.language

/** Unary minus. */
data object Neg : UnaryOperationKind("-")
