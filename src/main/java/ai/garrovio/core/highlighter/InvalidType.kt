package ai.garrovio.core.highlighter

/**
 * Type error whose message is the supplied details string.
 */
data class InvalidType(val details: String) : ErrorHighlighter(details)
