/*
 * Returns the enrichment node's inputNode reference through indexing syntax; the result is never
 * null by type.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeInputNodeGetter {
    operator fun get(receiver: EnrichmentNode): NodeReference = receiver.inputNode
}
