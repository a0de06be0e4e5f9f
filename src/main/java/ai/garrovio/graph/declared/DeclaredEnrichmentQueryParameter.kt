/*
 * Describes one enrichment query filter, fed either from a table column or from manual values, and
 * adds the filter id plus whichever of those sources are set to a hashed id.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryFilter
import ai.garrovio.expressions.declared.DeclaredColumnReferenceExpression
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

data class DeclaredEnrichmentQueryParameter(
    val parameter: EnrichmentProviderQueryFilter,
    val sourceTable: CompiledNodeReference?,
    val column: DeclaredColumnReferenceExpression?,
    val manualValues: List<String?>?,
) : ProvidesHashedId {
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(parameter.id.id)
        // Null parts are skipped rather than appended, so an absent table, column or value list
        // adds nothing.
        sourceTable?.appendHash(builder)
        column?.appendHash(builder)
        manualValues?.forEach { builder.appendHash(it) }
    }

    /**
     * A parameter counts as manual when either the table or the column is missing, even if the
     * other is set.
     */
    fun isManual() = sourceTable == null || column == null
}
