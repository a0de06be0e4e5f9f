package ai.garrovio.types.graph.expression

/** Accepts a value of any type. */
data object AnyType : ExpressionType
