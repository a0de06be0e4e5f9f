package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.core.graph.introspection.kind.enums.HashedKind
import kotlinx.serialization.Serializable

/**
 * HTTP method of an external API request.
 */
@Serializable
enum class ApiMethod : HashedKind { GET, POST, PUT, PATCH, DELETE }
