package ai.garrovio.core.graph.node.api.enums

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable

/**
 * Whether an external API request sends a body (Raw: the text as written) or none.
 */
@Serializable
enum class BodyKind : ProvidesHashedId {
    None, Raw;

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
