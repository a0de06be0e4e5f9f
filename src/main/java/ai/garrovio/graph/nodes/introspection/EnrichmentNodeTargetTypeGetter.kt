/*
 * Returns the enrichment node's targetType as a FieldType through indexing syntax, never null by
 * type.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.types.graph.expression.FieldType

internal object EnrichmentNodeTargetTypeGetter {
    operator fun get(receiver: EnrichmentNode): FieldType = receiver.targetType
}
