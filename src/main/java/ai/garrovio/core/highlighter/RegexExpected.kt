package ai.garrovio.core.highlighter

/**
 * Error holding text that was rejected as a regular expression.
 */
data class RegexExpected(val regex: String) : ErrorHighlighter("$regex is not a valid regular expression")
