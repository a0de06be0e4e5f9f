/*
 * Returns the enrichment node's saveJson flag, readable through indexing syntax on this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeSaveJsonGetter {
    operator fun get(receiver: EnrichmentNode): Boolean = receiver.saveJson
}
