package ai.garrovio.core.highlighter

import ai.garrovio.types.graph.expression.FieldType

/**
 * Error for a column with two incompatible types; a null type prints as "null".
 */
data class ColumnTypeError(val columnName: String, val firstType: FieldType?, val secondType: FieldType?) : ErrorHighlighter("Column $columnName has incompatible types $firstType and $secondType")
