/*
 * Introspects the body kind as a primitive enum, defaulting to None.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.core.graph.node.api.enums.BodyKind

data object BodyKindIntrospection : PrimitiveTypeIntrospection<BodyKind> {
    override val defaultValue: BodyKind = BodyKind.None
}
