/*
 * Encodes and decodes a GraphDeclaration as a four-element structure: nodes, draft nodes, epoch
 * and commit context, at indices 0 to 3. Serialize writes all four in index order. Deserialize
 * accepts the elements in whatever order the decoder reports them, and keeps a default for any
 * element that is absent. Node maps go through NodesMapSerializer and DraftNodesMapSerializer, so
 * their wire shape is set by those serializers.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object GraphDeclarationSerializer : KSerializer<GraphDeclaration> {
    /**
     * The element order here fixes the indices used in both serialize and deserialize, so
     * reordering these lines means renumbering both methods.
     */
    override val descriptor: SerialDescriptor = buildClassSerialDescriptor("GraphDeclaration") {
        element("nodes", NodesMapSerializer.descriptor)
        element("draftNodes", DraftNodesMapSerializer.descriptor)
        element("epoch", Int.serializer().descriptor)
        element("commitContext", CommitContext.serializer().descriptor)
    }

    override fun serialize(encoder: Encoder, value: GraphDeclaration) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeSerializableElement(descriptor, 0, NodesMapSerializer, value.nodes)
        composite.encodeSerializableElement(descriptor, 1, DraftNodesMapSerializer, value.draftNodes)
        composite.encodeSerializableElement(descriptor, 2, Int.serializer(), value.epoch)
        composite.encodeSerializableElement(descriptor, 3, CommitContext.serializer(), value.commitContext)
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): GraphDeclaration {
        val composite = decoder.beginStructure(descriptor)

        // These defaults survive when the input omits an element, for example an empty draftNodes
        // map and epoch 0.
        var nodes = emptyMap<NodeId, Node>()
        var draftNodes = emptyMap<NodeId, DraftNode>()
        var epoch = 0
        var commitContext = CommitContext()

        while (true) {
            // A repeated index decodes that element again and replaces the variable, and an index
            // outside 0..3 throws IllegalStateException.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> nodes = composite.decodeSerializableElement(descriptor, 0, NodesMapSerializer, nodes)
                1 -> draftNodes =
                    composite.decodeSerializableElement(descriptor, 1, DraftNodesMapSerializer, draftNodes)

                2 -> epoch = composite.decodeSerializableElement(descriptor, 2, Int.serializer(), epoch)
                3 -> commitContext =
                    composite.decodeSerializableElement(descriptor, 3, CommitContext.serializer(), commitContext)

                else -> error("Unexpected index: $index")
            }
        }
        // Closing the structure after DECODE_DONE lets the decoder finish reading; the object is
        // built only afterwards.
        composite.endStructure(descriptor)

        return GraphDeclaration(
            nodes = nodes,
            draftNodes = draftNodes,
            epoch = epoch,
            commitContext = commitContext,
        )
    }
}
