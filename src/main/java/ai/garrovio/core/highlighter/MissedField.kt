package ai.garrovio.core.highlighter

/**
 * Error for a field that is missing from the input.
 */
data class MissedField(val fieldName: String) : ErrorHighlighter("Field $fieldName is missing in the input")
