/*
 * Returns the enrichment node's queryParameters list, a separate property from
 * expandedQueryParameters.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeQueryParametersGetter {
    operator fun get(receiver: EnrichmentNode): List<*> = receiver.queryParameters
}
