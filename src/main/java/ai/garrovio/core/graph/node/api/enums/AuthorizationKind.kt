package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.core.graph.introspection.kind.enums.HashedKind
import kotlinx.serialization.Serializable

/**
 * How an external API request authenticates: not at all, with login and password (Basic), or
 * with a token (Bearer).
 */
@Serializable
enum class AuthorizationKind : HashedKind { None, Basic, Bearer }
