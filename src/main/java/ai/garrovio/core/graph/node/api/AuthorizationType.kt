/*
 * Holds the credentials of an API request. Only kind is required; login, password and bearerToken
 * default to empty strings, so the default can be built from a kind alone.
 * AuthorizationTypeIntrospection describes it, and it reports the Type kind.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.api.enums.AuthorizationKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Credentials of an external API request; [kind] tells which of them are sent.
 */
@Serializable
@SerialName("AuthorizationType")
data class AuthorizationType(
    val kind: AuthorizationKind,
    val login: String = "",
    val password: String = "",
    val bearerToken: String = "",
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: AuthorizationTypeIntrospection get() = AuthorizationTypeIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
