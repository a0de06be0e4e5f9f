package ai.garrovio.core.highlighter

/**
 * Shared error raised when a required password is not given.
 */
data object PasswordRequiredError : ErrorHighlighter("Password is required")
