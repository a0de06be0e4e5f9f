package ai.garrovio.core.highlighter

/**
 * Single shared error object for an API path that fails validation.
 */
data object ApiPathIsInvalid : ErrorHighlighter("API path is invalid")
