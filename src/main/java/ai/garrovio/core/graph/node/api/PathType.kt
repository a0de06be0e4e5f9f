/*
 * Holds the URL template of an external API request as one serializable value. Its fields, default
 * and editing come from PathTypeIntrospection.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * URL of an external API request; `${column}` placeholders are filled from each row.
 */
@Serializable
@SerialName("PathType")
data class PathType(val expression: String) : SupportsIntrospection, TypeKindProvider {
    /**
     * Always the one shared descriptor object, so every PathType is described by the same field
     * list.
     */
    override val introspectionDescriptor: PathTypeIntrospection get() = PathTypeIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
