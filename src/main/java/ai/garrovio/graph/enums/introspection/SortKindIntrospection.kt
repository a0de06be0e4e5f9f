/*
 * Supplies the primitive type introspection for SortKind, with ASC as its default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object SortKindIntrospection : PrimitiveTypeIntrospection<SortKind> {

    override val defaultValue: SortKind = SortKind.ASC
}
