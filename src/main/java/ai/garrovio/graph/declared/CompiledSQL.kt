/*
 * Holds internal SQL text together with its list of per-node replacement entries.
 */
package ai.garrovio.graph.declared

data class CompiledSQL(
    val internalSQL: String,
    val replacements: List<CompiledSQLReplacements>,
)
