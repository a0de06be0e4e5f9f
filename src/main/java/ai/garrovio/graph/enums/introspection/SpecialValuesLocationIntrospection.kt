/*
 * Supplies the primitive type introspection for SpecialValuesLocation, with LAST as its default
 * value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.SpecialValuesLocation
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object SpecialValuesLocationIntrospection : PrimitiveTypeIntrospection<SpecialValuesLocation> {

    override val defaultValue: SpecialValuesLocation = SpecialValuesLocation.LAST
}
