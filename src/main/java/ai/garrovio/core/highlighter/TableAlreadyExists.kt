package ai.garrovio.core.highlighter

/**
 * Error when a table cannot be created because a view already has that name.
 */
data class TableAlreadyExists(val name: String) : ErrorHighlighter("A view named $name already exists, a table cannot be created")
