package ai.garrovio.core.highlighter

/**
 * Error where a column reference was expected; details are appended to the message.
 */
data class ColumnReferenceExpectedError(val details: String) : ErrorHighlighter("Column reference expected: $details")
