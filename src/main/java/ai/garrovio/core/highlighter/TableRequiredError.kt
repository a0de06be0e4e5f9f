package ai.garrovio.core.highlighter

/**
 * Shared error for a node that needs a table but has none.
 */
data object TableRequiredError : ErrorHighlighter("Table is required")
