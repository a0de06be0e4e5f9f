/*
 * Carries optional compilers, flow settings, a path and a value as one immutable group, and every
 * field has a default, so callers can pass only the parts they have by name.
 */
package ai.garrovio.graph.nodes.base.bundle

import ai.garrovio.enrichment.EnrichmentCompiler
import ai.garrovio.expressions.database.DatabaseMetaCompiler
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.graph.settings.flow.FlowSettingsImpl
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.emptyIdentity

/**
 * Value defaults to Unit rather than null, so it stays non-null Any, and copy() can replace single
 * fields.
 */
data class AfterChangeBundle(
    val databaseMetaCompiler: DatabaseMetaCompiler? = null,
    val enrichmentCompiler: EnrichmentCompiler? = null,
    val flowSettings: FlowSettings = FlowSettingsImpl.empty,
    val path: PathIdentity = emptyIdentity,
    val value: Any = Unit,
)
