package ai.garrovio.core.highlighter

/**
 * Shared error for an empty expression, which counts as invalid.
 */
data object EmptyInvalidExpression : ErrorHighlighter("Expression should not be empty")
