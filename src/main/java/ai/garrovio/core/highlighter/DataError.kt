package ai.garrovio.core.highlighter

/**
 * Generic data error whose message is exactly the given details text.
 */
data class DataError(val details: String) : ErrorHighlighter(details)
