package ai.garrovio.core.highlighter

/**
 * Shared error raised when a required token is not given.
 */
data object TokenRequiredError : ErrorHighlighter("Token is required")
