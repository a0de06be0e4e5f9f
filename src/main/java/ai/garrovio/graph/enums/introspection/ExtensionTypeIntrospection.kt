/*
 * Provides a singleton introspection for ExtensionType that reports ExtensionType.CSV as its
 * default value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object ExtensionTypeIntrospection : PrimitiveTypeIntrospection<ExtensionType> {
    override val defaultValue: ExtensionType = ExtensionType.CSV
}
