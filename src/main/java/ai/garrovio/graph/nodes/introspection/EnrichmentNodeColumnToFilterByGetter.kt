/*
 * Returns the enrichment node's columnToFilterBy column reference through indexing syntax, or null
 * whenever the node sets none.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.EnrichmentNode

internal object EnrichmentNodeColumnToFilterByGetter {
    operator fun get(receiver: EnrichmentNode): ColumnReferenceExpression? = receiver.columnToFilterBy
}
