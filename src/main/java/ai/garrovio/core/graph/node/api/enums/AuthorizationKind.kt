package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable

/**
 * How an external API request authenticates: not at all, with login and password (Basic), or
 * with a token (Bearer).
 */
@Serializable
enum class AuthorizationKind : ProvidesHashedId {
    None, Basic, Bearer;

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
