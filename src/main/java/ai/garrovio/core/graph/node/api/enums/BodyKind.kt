package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.core.graph.introspection.kind.enums.HashedKind
import kotlinx.serialization.Serializable

/**
 * Whether an external API request sends a body (Raw: the text as written) or none.
 */
@Serializable
enum class BodyKind : HashedKind { None, Raw }
