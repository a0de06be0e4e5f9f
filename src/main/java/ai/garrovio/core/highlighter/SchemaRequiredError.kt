package ai.garrovio.core.highlighter

/**
 * Shared error for a node that has no schema set.
 */
data object SchemaRequiredError : ErrorHighlighter("Schema is required")
