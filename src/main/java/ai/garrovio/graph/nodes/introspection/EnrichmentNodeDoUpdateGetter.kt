/*
 * Returns the enrichment node's doUpdate flag, readable through indexing syntax on this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeDoUpdateGetter {
    operator fun get(receiver: EnrichmentNode): Boolean = receiver.doUpdate
}
