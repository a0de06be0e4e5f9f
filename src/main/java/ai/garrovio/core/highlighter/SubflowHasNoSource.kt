package ai.garrovio.core.highlighter

/**
 * Shared error for a subflow with no source.
 */
data object SubflowHasNoSource : ErrorHighlighter("Subflow has no source")
