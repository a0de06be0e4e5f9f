package ai.garrovio.core.highlighter

/**
 * Shared error for a node that needs a catalog but has none.
 */
data object CatalogRequiredError : ErrorHighlighter("Catalog is required")
