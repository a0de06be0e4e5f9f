/*
 * Supplies a singleton introspection for FilterMode whose default value comes from the type's own
 * default member.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object FilterModeIntrospection : PrimitiveTypeIntrospection<FilterMode> {
    override val defaultValue: FilterMode = FilterMode.default
}
