package ai.garrovio.core.highlighter

/**
 * Shared error for a subflow with more than one destination.
 */
data object SubflowHasSeveralDestinations : ErrorHighlighter("Subflow has several destinations")
