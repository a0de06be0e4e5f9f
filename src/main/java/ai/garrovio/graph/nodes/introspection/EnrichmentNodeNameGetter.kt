/*
 * Returns the enrichment node's name string, readable through indexing syntax on this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeNameGetter {
    operator fun get(receiver: EnrichmentNode): String = receiver.name
}
