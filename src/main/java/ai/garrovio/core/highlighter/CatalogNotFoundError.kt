package ai.garrovio.core.highlighter

/**
 * Error naming a catalog that could not be found by name.
 */
data class CatalogNotFoundError(val catalogName: String) : ErrorHighlighter("Catalog $catalogName not found")
