package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable

/**
 * HTTP method of an external API request.
 */
@Serializable
enum class ApiMethod : ProvidesHashedId {
    GET, POST, PUT, PATCH, DELETE;

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
