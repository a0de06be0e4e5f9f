package ai.garrovio.core.highlighter

/**
 * Error for a property in which no fields are selected.
 */
data class NoSelectedFields(val property: String) : ErrorHighlighter("No fields are selected in $property")
