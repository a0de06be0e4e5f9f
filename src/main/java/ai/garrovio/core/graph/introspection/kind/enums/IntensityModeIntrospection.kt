/*
 * Primitive introspection of IntensityMode. Its typeId comes out as "IntensityMode", and new
 * values start at Medium.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object IntensityModeIntrospection : PrimitiveTypeIntrospection<IntensityMode> {
    override val defaultValue: IntensityMode = IntensityMode.default
}
