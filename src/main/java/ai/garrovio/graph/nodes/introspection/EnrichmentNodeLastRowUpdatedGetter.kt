/*
 * Returns the enrichment node's lastRowUpdated value, readable through indexing syntax on this
 * object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeLastRowUpdatedGetter {
    operator fun get(receiver: EnrichmentNode): Int = receiver.lastRowUpdated
}
