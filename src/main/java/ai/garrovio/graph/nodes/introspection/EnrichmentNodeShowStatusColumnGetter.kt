/*
 * Returns the enrichment node's showStatusColumn flag, readable through indexing syntax on this
 * singleton object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeShowStatusColumnGetter {
    operator fun get(receiver: EnrichmentNode): Boolean = receiver.showStatusColumn
}
