package ai.garrovio.core.highlighter

/**
 * Error for a function name that cannot be resolved.
 */
data class UnknownFunctionError(val name: String) : ErrorHighlighter("Unknown function $name")
