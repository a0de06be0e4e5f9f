package ai.garrovio.core.highlighter

/**
 * Error when the schema size differs from the column count.
 */
data class SchemaSizeError(val columns: Int, val schemaSize: Int) : ErrorHighlighter("Schema size ($schemaSize) does not match columns count ($columns)")
