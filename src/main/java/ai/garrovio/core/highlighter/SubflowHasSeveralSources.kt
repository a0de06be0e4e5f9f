package ai.garrovio.core.highlighter

/**
 * Shared error for a subflow with more than one source.
 */
data object SubflowHasSeveralSources : ErrorHighlighter("Subflow has several sources")
