/*
 * Supplies the primitive type introspection for WindowFunctionKind, with SUM as its default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.WindowFunctionKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object WindowFunctionKindIntrospection : PrimitiveTypeIntrospection<WindowFunctionKind> {

    override val defaultValue: WindowFunctionKind = WindowFunctionKind.SUM
}
