/*
 * Gathers what an API call needs: authorization, URL path, headers, body and method.
 * ExternalAPIInfoIntrospection describes it. The companion invoke takes the same values under the
 * names authType and path and forwards them in order to the primary constructor, so calls using
 * either set of argument names build the same object.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.api.enums.ApiMethod
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An external API call as a node declares it: credentials, URL, headers, body and method.
 */
@Serializable
@SerialName("ExternalAPIInfo")
data class ExternalAPIInfo(
    val authorization: AuthorizationType,
    val newPath: PathType,
    val headers: List<ApiHeaderPair>,
    val body: BodyType,
    val method: ApiMethod,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: ExternalAPIInfoIntrospection get() = ExternalAPIInfoIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    companion object {
        /**
         * The same, with the argument names enrichment queries use.
         */
        operator fun invoke(
            authType: AuthorizationType,
            path: PathType,
            headers: List<ApiHeaderPair>,
            body: BodyType,
            method: ApiMethod,
        ): ExternalAPIInfo = ExternalAPIInfo(authType, path, headers, body, method)
    }
}
