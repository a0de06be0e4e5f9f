/*
 * Error naming the column that cannot be ordered by, and why.
 */
package ai.garrovio.core.highlighter

data class WrongColumnToOrderBy(val columnName: String, val reason: String) : ErrorHighlighter("Cannot order by $columnName: $reason")
