/*
 * Error for an invalid context; the message is the details text.
 */
package ai.garrovio.core.highlighter

data class InvalidContext(val details: String) : ErrorHighlighter(details)
