package ai.garrovio.core.highlighter

/**
 * Shared error when neither columns nor nodes are selected.
 */
data object ReferencedNodesListIsEmpty : ErrorHighlighter("No columns or nodes are selected")
