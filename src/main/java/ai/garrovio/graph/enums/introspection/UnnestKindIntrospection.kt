/*
 * Supplies the primitive type introspection for UnnestKind, with TopLevel as its default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.UnnestKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object UnnestKindIntrospection : PrimitiveTypeIntrospection<UnnestKind> {

    override val defaultValue: UnnestKind = UnnestKind.TopLevel
}
