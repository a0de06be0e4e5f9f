/*
 * Holds the body of an API request: its kind, its media type and its text. contentTypeHeader
 * derives a header from kind and contentType. Example: kind None gives an empty list, and any
 * other kind with Json gives one pair named Content-Type carrying Json's mimeType.
 */
package ai.garrovio.core.graph.node.api

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.api.enums.BodyKind
import ai.garrovio.core.graph.node.api.enums.ContentType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Body of an external API request: its [text] (with `${column}` placeholders) and media type.
 */
@Serializable
@SerialName("BodyType")
data class BodyType(
    val kind: BodyKind,
    val contentType: ContentType,
    val text: String = "",
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: BodyTypeIntrospection get() = BodyTypeIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /**
     * The Content-Type header this body needs: none when no body is sent.
     */
    fun contentTypeHeader(): List<ApiHeaderPair> =
        if (kind == BodyKind.None) emptyList() else listOf(ApiHeaderPair("Content-Type", contentType.mimeType))
}
