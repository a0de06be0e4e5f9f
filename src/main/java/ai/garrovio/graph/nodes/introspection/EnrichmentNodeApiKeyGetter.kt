/*
 * Returns the enrichment node's apiKey descriptor through indexing syntax, yielding null whenever
 * the node holds none.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeApiKeyGetter {
    operator fun get(receiver: EnrichmentNode): EnrichmentApiKeyDescriptor? = receiver.apiKey
}
