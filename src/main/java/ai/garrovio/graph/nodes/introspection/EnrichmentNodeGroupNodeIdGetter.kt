/*
 * Returns the enrichment node's groupNodeId through indexing syntax, passing null through when the
 * node has none.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.types.identifiers.NodeId

internal object EnrichmentNodeGroupNodeIdGetter {
    operator fun get(receiver: EnrichmentNode): NodeId? = receiver.groupNodeId
}
