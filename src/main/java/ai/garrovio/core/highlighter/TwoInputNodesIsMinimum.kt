package ai.garrovio.core.highlighter

/**
 * Shared error for a node given fewer than two inputs.
 */
data object TwoInputNodesIsMinimum : ErrorHighlighter("At least two input nodes are required")
