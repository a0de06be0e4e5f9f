/*
 * Fixes the set of body media types an API request can declare. Code that needs the header text
 * reads mimeType, since constant names such as FormUrlEncoded differ from it.
 */
package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.core.graph.introspection.kind.enums.HashedKind
import kotlinx.serialization.Serializable

/**
 * Media type of a request body, with its Content-Type header value.
 */
@Serializable
enum class ContentType(val mimeType: String) : HashedKind {
    Json("application/json"),
    Text("text/plain"),
    Xml("application/xml"),
    Html("text/html"),
    FormUrlEncoded("application/x-www-form-urlencoded")
}
