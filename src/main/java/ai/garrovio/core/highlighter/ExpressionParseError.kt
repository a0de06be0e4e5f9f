package ai.garrovio.core.highlighter

/**
 * Error wrapping a parser failure text after a fixed prefix.
 */
data class ExpressionParseError(val details: String) : ErrorHighlighter("Cannot parse expression: $details")
