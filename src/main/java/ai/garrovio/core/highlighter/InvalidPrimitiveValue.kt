package ai.garrovio.core.highlighter

import ai.garrovio.types.graph.expression.FieldType

/**
 * Error for text that cannot be read as the given field type.
 */
data class InvalidPrimitiveValue(val value: String, val type: FieldType) : ErrorHighlighter("$value is not a valid $type value")
