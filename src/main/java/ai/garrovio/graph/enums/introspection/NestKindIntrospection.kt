/*
 * Provides a singleton introspection for NestKind that reports NestKind.Object as its default
 * value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.kind.enums.NestKind
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

public data object NestKindIntrospection : PrimitiveTypeIntrospection<NestKind> {
    override val defaultValue: NestKind = NestKind.Object
}
