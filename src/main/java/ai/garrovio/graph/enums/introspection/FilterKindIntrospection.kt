/*
 * Exposes the FilterKind introspection as a singleton data object with FilterKind.Missing as its
 * fixed default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object FilterKindIntrospection : PrimitiveTypeIntrospection<FilterKind> {
    override val defaultValue: FilterKind = FilterKind.Missing
}
