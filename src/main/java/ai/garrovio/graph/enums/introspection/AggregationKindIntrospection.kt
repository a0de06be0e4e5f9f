/*
 * Supplies a singleton introspection for AggregationKind whose default value is fixed to
 * AggregationKind.Sum, shared by every caller.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object AggregationKindIntrospection : PrimitiveTypeIntrospection<AggregationKind> {
    override val defaultValue: AggregationKind = AggregationKind.Sum
}
