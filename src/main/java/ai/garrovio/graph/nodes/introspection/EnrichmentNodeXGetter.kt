/*
 * Returns the enrichment node's x value, readable as EnrichmentNodeXGetter[node] through operator
 * get.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeXGetter {
    operator fun get(receiver: EnrichmentNode): Int = receiver.x
}
