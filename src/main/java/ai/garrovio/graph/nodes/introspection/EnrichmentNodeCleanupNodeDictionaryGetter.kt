/*
 * Returns the enrichment node's cleanupNodeDictionary flag, readable through indexing syntax on
 * this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeCleanupNodeDictionaryGetter {
    operator fun get(receiver: EnrichmentNode): Boolean = receiver.cleanupNodeDictionary
}
