/*
 * Converts between a map keyed by NodeId and the surrogate's pair list, and hands all encoding
 * work to the surrogate's generated serializer.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes a map as a list of pairs through a surrogate; an undecodable input yields an empty map.
 */
internal object DraftNodesMapSerializer : KSerializer<Map<NodeId, DraftNode>> {
    private val serializer: KSerializer<DraftNodeListSurrogate> =
        DraftNodeListSurrogate.serializer()

    /**
     * Reusing the surrogate's descriptor keeps the declared schema identical to what serialize and
     * deserialize actually read and write.
     */
    override val descriptor: SerialDescriptor = serializer.descriptor

    override fun serialize(encoder: Encoder, value: Map<NodeId, DraftNode>) {
        serializer.serialize(encoder, DraftNodeListSurrogate(value.toList()))
    }

    override fun deserialize(decoder: Decoder): Map<NodeId, DraftNode> = try {
        // toMap keeps the last pair when an id repeats, so duplicate ids collapse without error.
        serializer.deserialize(decoder).nodes.toMap()
    } catch (_: SerializationException) {
        emptyMap()
    }
}
