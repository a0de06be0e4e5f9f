package ai.garrovio.core.highlighter

/**
 * Error when there are no values to name the pivot columns of targetField.
 */
data class PivotNodeColumnNamingError(val targetField: String) : ErrorHighlighter("No values to name the columns of $targetField")
