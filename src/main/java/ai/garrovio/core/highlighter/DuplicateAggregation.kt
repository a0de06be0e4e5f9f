package ai.garrovio.core.highlighter

/**
 * Error for an aggregation column name that appears more than once.
 */
data class DuplicateAggregation(val columnName: String) : ErrorHighlighter("Aggregation $columnName is duplicated")
