package ai.garrovio.core.highlighter

/**
 * Shared error for a subflow with no destination.
 */
data object SubflowHasNoDestination : ErrorHighlighter("Subflow has no destination")
