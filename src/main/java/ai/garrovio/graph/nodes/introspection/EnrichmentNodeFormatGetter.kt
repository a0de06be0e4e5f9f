/*
 * Returns the enrichment node's format string, readable through indexing syntax on this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeFormatGetter {
    operator fun get(receiver: EnrichmentNode): String = receiver.format
}
