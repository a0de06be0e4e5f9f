package ai.garrovio.core.highlighter

/**
 * Shared error for a reference whose target node cannot be found.
 */
data object ReferencedNodeNotFoundError : ErrorHighlighter("Referenced node not found")
