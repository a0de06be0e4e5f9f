/*
 * Returns the enrichment node's y value, readable as EnrichmentNodeYGetter[node] through operator
 * get.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeYGetter {
    operator fun get(receiver: EnrichmentNode): Int = receiver.y
}
