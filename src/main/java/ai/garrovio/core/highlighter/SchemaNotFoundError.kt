package ai.garrovio.core.highlighter

/**
 * Error naming a schema that could not be found.
 */
data class SchemaNotFoundError(val schemaName: String) : ErrorHighlighter("Schema $schemaName not found")
