/*
 * Introspects the body's media type as a primitive enum, defaulting to Json.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.core.graph.node.api.enums.ContentType

data object ContentTypeIntrospection : PrimitiveTypeIntrospection<ContentType> {
    override val defaultValue: ContentType = ContentType.Json
}
