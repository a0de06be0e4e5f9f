package ai.garrovio.core.highlighter

/**
 * Shared error for aggregation used without grouping.
 */
data object NoAggregationExpected : ErrorHighlighter("No aggregation expected without grouping")
