/*
 * Returns the enrichment node's enrichmentProvider descriptor through indexing syntax, typed
 * non-null so callers need no null check.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeEnrichmentProviderGetter {
    operator fun get(receiver: EnrichmentNode): EnrichmentProviderDescriptor = receiver.enrichmentProvider
}
