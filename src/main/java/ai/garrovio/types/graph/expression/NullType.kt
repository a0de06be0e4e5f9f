package ai.garrovio.types.graph.expression

/** Type of the `null` literal. */
data object NullType : ExpressionType
