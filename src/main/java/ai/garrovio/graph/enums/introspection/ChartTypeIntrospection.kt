/*
 * Provides the ChartType introspection as a singleton data object, reporting ChartType.Bar as its
 * default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object ChartTypeIntrospection : PrimitiveTypeIntrospection<ChartType> {
    override val defaultValue: ChartType = ChartType.Bar
}
