package ai.garrovio.core.highlighter

/**
 * Error for a value that is not a date or time constant.
 */
data class DateTimeConstantExpected(val value: String) : ErrorHighlighter("Date or time constant expected, got $value")
