/*
 * Supplies a singleton primitive-type introspection for EndingRowsKind, fixing
 * EndingRowsKind.CURRENT_ROW as the default value it exposes.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.EndingRowsKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object EndingRowsKindIntrospection : PrimitiveTypeIntrospection<EndingRowsKind> {
    override val defaultValue: EndingRowsKind = EndingRowsKind.CURRENT_ROW
}
