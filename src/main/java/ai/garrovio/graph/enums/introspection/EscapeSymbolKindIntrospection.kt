/*
 * Defines the EscapeSymbolKind introspection singleton, whose default value is read from the
 * type's own default member rather than a named constant.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.EscapeSymbolKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object EscapeSymbolKindIntrospection : PrimitiveTypeIntrospection<EscapeSymbolKind> {
    override val defaultValue: EscapeSymbolKind = EscapeSymbolKind.default
}
