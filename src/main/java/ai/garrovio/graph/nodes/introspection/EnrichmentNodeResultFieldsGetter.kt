/*
 * Returns the enrichment node's resultFields list, readable through indexing syntax on this
 * object.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeResultFieldsGetter {
    operator fun get(receiver: EnrichmentNode): List<*> = receiver.resultFields
}
