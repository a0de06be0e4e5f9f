package ai.garrovio.types.graph.expression

/** Type of an expression: a field type, or one of the special types (any, none, null, enums). */
interface ExpressionType
