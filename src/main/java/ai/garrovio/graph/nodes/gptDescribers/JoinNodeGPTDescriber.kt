/*
 * Encodes a join node as a compact JSON description in which internal node ids are replaced by
 * human-readable ids from a caller-supplied map. Two private serializable types shape the output:
 * a descriptor for the node and its two referenced projections, and pairs of joining column
 * expressions. gptDescription builds the descriptor and encodes it with the caller's Json
 * instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.JoinKind
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.JoinNode
import ai.garrovio.graph.types.ProjectionNodeReference
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class JoinNodeGPTDescriber(
    val node: JoinNode
) : NodeGPTDescriber() {
    @Serializable
    private data class SimplifiedJoiningColumnPair(
        val mainNodeColumn: String,
        val joiningNodeColumn: String,
    )

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val mainNode: ProjectionNodeReference,
        val joinNode: ProjectionNodeReference,
        val joinKind: JoinKind,
        val joiningColumns: List<SimplifiedJoiningColumnPair>
    )

    /**
     * The node's own id becomes null when it is missing from the map, while referenced node ids
     * fall back to an empty NodeId.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "Join",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                mainNode = node.mainNode.run {
                    // copy keeps the reference's other fields and replaces only nodeId, so the
                    // serialized reference carries the human id.
                    copy(
                        nodeId = NodeId(
                            nodeIdToHumanId[node.mainNode.nodeId.id] ?: ""
                        )
                    )
                },
                joinNode = node.joinNode.nodeReference.run {
                    copy(
                        nodeId = NodeId(
                            nodeIdToHumanId[node.joinNode.nodeReference.nodeId.id] ?: ""
                        )
                    )
                },
                joinKind = node.joinNode.kind,
                joiningColumns = node.joinNode.joinColumns.map {
                    // The main side comes from mainNodeColumnReference and the joining side from
                    // myColumnReference.
                    SimplifiedJoiningColumnPair(
                        it.mainNodeColumnReference.expression,
                        it.myColumnReference.expression
                    )
                }
            )
        )
    }
}
