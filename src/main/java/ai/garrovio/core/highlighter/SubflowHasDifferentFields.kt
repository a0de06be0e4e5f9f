package ai.garrovio.core.highlighter

/**
 * Shared error when a subflow's source fields differ from the input fields.
 */
data object SubflowHasDifferentFields : ErrorHighlighter("Subflow source fields differ from the input fields")
