/*
 * Returns the enrichment node's category through indexing syntax; the result is non-null by type.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeCategoryGetter {
    operator fun get(receiver: EnrichmentNode): EnrichmentQueryCategory = receiver.category
}
