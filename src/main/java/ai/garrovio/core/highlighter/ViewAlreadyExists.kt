/*
 * Error when a view cannot be created because a table already has that name.
 */
package ai.garrovio.core.highlighter

data class ViewAlreadyExists(val name: String) : ErrorHighlighter("A table named $name already exists, a view cannot be created")
