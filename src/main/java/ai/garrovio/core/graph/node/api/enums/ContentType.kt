package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable

/**
 * Media type of a request body, with its Content-Type header value.
 */
@Serializable
enum class ContentType(val mimeType: String) : ProvidesHashedId {
    Json("application/json"),
    Text("text/plain"),
    Xml("application/xml"),
    Html("text/html"),
    FormUrlEncoded("application/x-www-form-urlencoded");

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
