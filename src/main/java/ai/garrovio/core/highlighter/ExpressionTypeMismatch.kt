package ai.garrovio.core.highlighter

/**
 * Error showing the expected and actual type texts, both passed as plain strings.
 */
data class ExpressionTypeMismatch(val expected: String, val actual: String) : ErrorHighlighter("Expected $expected, got $actual")
