/*
 * Supplies the primitive type introspection for SeparatorKind, with COMMA as its default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.SeparatorKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object SeparatorKindIntrospection : PrimitiveTypeIntrospection<SeparatorKind> {

    override val defaultValue: SeparatorKind = SeparatorKind.COMMA
}
