package ai.garrovio.core.highlighter

/**
 * Shared error when target column names do not match.
 */
data object TargetNamesError : ErrorHighlighter("Target column names do not match")
