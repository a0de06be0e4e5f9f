package ai.garrovio.types.graph.expression

/** The field type a column of this expression type gets; null when it has none (any, null, enum, ...). */
fun ExpressionType.toFieldType(): FieldType? = this as? FieldType
