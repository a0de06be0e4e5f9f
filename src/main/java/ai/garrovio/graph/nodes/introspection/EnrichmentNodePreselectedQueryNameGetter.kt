/*
 * Returns the enrichment node's preselectedQueryName string, readable through indexing syntax on
 * this object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodePreselectedQueryNameGetter {
    operator fun get(receiver: EnrichmentNode): String = receiver.preselectedQueryName
}
