/*
 * Returns the enrichment node's expandedQueryParameters list, whose elements are typed as possibly
 * null.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeExpandedQueryParametersGetter {
    operator fun get(receiver: EnrichmentNode): List<Any?> = receiver.expandedQueryParameters
}
