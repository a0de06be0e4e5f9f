/*
 * Holds one header as a name and a value string. ApiHeaderPairIntrospection describes it with a
 * dedicated builder, BodyType creates one for Content-Type, and it reports the Type kind.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One HTTP header of an external API request.
 */
@Serializable
@SerialName("ApiHeaderPair")
data class ApiHeaderPair(val name: String, val value: String) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: ApiHeaderPairIntrospection get() = ApiHeaderPairIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
