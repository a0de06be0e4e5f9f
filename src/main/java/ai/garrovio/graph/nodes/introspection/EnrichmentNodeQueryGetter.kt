/*
 * Returns the enrichment node's query identifier through indexing syntax, or null when the node
 * holds none.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

internal object EnrichmentNodeQueryGetter {
    operator fun get(receiver: EnrichmentNode): EnrichmentProviderQueryId? = receiver.query
}
