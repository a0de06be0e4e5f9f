/*
 * Returns the enrichment node's rowsBatchSize value, readable through indexing syntax on this
 * object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeRowsBatchSizeGetter {
    operator fun get(receiver: EnrichmentNode): Int = receiver.rowsBatchSize
}
