package ai.garrovio.core.highlighter

/**
 * Error stating the largest number of filter values allowed.
 */
data class TooManyEnrichmentFilterValuesError(val maxAmountOfValues: Int) : ErrorHighlighter("Too many values, at most $maxAmountOfValues allowed")
