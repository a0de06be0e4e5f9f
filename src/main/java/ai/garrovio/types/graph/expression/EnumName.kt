package ai.garrovio.types.graph.expression

/** Type of the name of an enum in an expression, e.g. `DecimalSeparator` in `DecimalSeparator.COMMA`. */
data object EnumName : ExpressionType
