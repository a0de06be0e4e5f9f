package ai.garrovio.core.highlighter

/**
 * Error raised when grouping and an expression lacks an aggregate function.
 */
data class AggregationExpected(val expression: String) : ErrorHighlighter("Aggregation function expected for $expression when grouping")
