package ai.garrovio.core.highlighter

/**
 * Single shared error object for an API request with no path.
 */
data object ApiPathIsEmpty : ErrorHighlighter("API path is empty")
