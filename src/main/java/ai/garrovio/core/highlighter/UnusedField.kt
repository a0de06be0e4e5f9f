package ai.garrovio.core.highlighter

/**
 * Warning for a field left out of the projection.
 */
data class UnusedField(val fieldName: String) : WarningHighlighter("Field $fieldName is not used in the projection")
