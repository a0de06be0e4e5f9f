/*
 * Supplies the primitive type introspection for StartingRowsKind, with ALL_PRECEDING as its
 * default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.StartingRowsKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object StartingRowsKindIntrospection : PrimitiveTypeIntrospection<StartingRowsKind> {

    override val defaultValue: StartingRowsKind = StartingRowsKind.ALL_PRECEDING
}
