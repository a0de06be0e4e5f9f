package ai.garrovio.core.highlighter

/**
 * Shared error when the referenced node depends back on this node.
 */
data object CyclicDependenciesError : ErrorHighlighter("The referenced node depends on this node (cyclic dependency)")
