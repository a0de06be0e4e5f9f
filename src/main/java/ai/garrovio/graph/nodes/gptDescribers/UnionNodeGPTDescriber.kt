/*
 * Builds a JSON description of a union node: its type label, human-readable id, name, input node
 * ids and united result columns go into a private serializable record, which the caller's Json
 * instance encodes.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.graph.types.UnitedColumn
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UnionNodeGPTDescriber(val node: UnionNode) : NodeGPTDescriber() {
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        // Ids are translated through nodeIdToHumanId. An unmapped own id becomes null, while
        // unmapped inputs are silently dropped.
        val gptDescription = GPTDescriptor(
            nodeType = "Union",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNodes = node.inputNodes.mapNotNull { nodeIdToHumanId[it.nodeId.id] },
            resultColumns = node.unitedColumns
        )

        return serializer.encodeToString(gptDescription)
    }

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNodes: List<String>,
        val resultColumns: List<UnitedColumn>
    )
}
