package ai.garrovio.core.highlighter

/**
 * Error naming a list and the item count it should have.
 */
data class ListSizeError(val listName: String, val expectedSize: Int) : ErrorHighlighter("List $listName should have $expectedSize items")
