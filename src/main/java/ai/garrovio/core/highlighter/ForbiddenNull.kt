package ai.garrovio.core.highlighter

/**
 * Error for a null where none is allowed; the message is the details.
 */
data class ForbiddenNull(val details: String) : ErrorHighlighter(details)
