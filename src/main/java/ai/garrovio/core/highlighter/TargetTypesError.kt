package ai.garrovio.core.highlighter

/**
 * Shared error when target column types do not match.
 */
data object TargetTypesError : ErrorHighlighter("Target column types do not match")
