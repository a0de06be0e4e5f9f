package ai.garrovio.core.highlighter

/**
 * Error naming a list that must hold at least one item.
 */
data class ListShouldNotBeEmptyError(val listName: String) : ErrorHighlighter("List $listName should not be empty")
