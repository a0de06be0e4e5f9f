/*
 * Supplies a singleton primitive-type introspection for PivotKind, with PivotKind.ValuesAreColumns
 * fixed as its default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.PivotKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object PivotKindIntrospection : PrimitiveTypeIntrospection<PivotKind> {
    override val defaultValue: PivotKind = PivotKind.ValuesAreColumns
}
