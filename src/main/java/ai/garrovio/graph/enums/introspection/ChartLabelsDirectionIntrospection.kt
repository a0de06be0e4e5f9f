/*
 * Defines a singleton introspection for ChartLabelsDirection whose default value is taken from the
 * type's own default member.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.ChartLabelsDirection
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object ChartLabelsDirectionIntrospection : PrimitiveTypeIntrospection<ChartLabelsDirection> {
    override val defaultValue: ChartLabelsDirection = ChartLabelsDirection.default
}
