package ai.garrovio.core.highlighter

/**
 * Error for a column name that cannot be resolved.
 */
data class UnknownColumnError(val name: String) : ErrorHighlighter("Unknown column $name")
