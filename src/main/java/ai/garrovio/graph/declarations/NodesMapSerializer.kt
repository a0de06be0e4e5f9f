/*
 * Serializes a NodeId-to-Node map as a plain list of polymorphic nodes, writing no keys. On
 * decode, the keys are rebuilt from each node's own id.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.Node
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object NodesMapSerializer : KSerializer<Map<NodeId, Node>> {
    private val nodeListSerializer: KSerializer<List<Node>> =
        ListSerializer(PolymorphicSerializer(Node::class))

    override val descriptor: SerialDescriptor = nodeListSerializer.descriptor

    override fun serialize(encoder: Encoder, value: Map<NodeId, Node>) {
        nodeListSerializer.serialize(encoder, value.values.toList())
    }

    override fun deserialize(decoder: Decoder): Map<NodeId, Node> {
        val list = nodeListSerializer.deserialize(decoder)
        // If two nodes share an id, associateBy keeps the later one. A map whose keys differ from
        // node ids comes back keyed by id.
        return list.associateBy { it.id }
    }
}
