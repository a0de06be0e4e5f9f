package ai.garrovio.core.highlighter

/**
 * Error for a value that is not a number constant.
 */
data class NumberConstantExpected(val value: String) : ErrorHighlighter("Number constant expected, got $value")
