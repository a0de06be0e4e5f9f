/*
 * Treats ChartColor as a primitive for introspection, with C1 as the default color.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.graph.ChartColor

data object ChartColorIntrospection : PrimitiveTypeIntrospection<ChartColor> {
  override val defaultValue: ChartColor = ChartColor.C1
}
