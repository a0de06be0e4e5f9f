package ai.garrovio.types.graph.expression

/** No value at all (e.g. nothing is expected). */
data object NoType : ExpressionType
