/*
 * Supplies the default query id from which EnrichmentProviderQuery.empty is built, so that the
 * empty query's exists is false.
 */
package ai.garrovio.enrichment.domain.provider.query

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/** Introspection of a query id; the default, empty id is no query. */
data object EnrichmentProviderQueryIdIntrospection : PrimitiveTypeIntrospection<EnrichmentProviderQueryId> {
    override val defaultValue: EnrichmentProviderQueryId = EnrichmentProviderQueryId("")
}
