/*
 * Turns a SortNode into a JSON string for GPT, replacing internal node ids with human-readable ids
 * and each sort field with its simplified form.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.SortNode
import ai.garrovio.graph.types.SimplifiedFieldToSortBy
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SortNodeGPTDescriber(val node: SortNode) : NodeGPTDescriber() {
    /**
     * Private serializable shape that fixes the JSON keys sent to GPT.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val orderBy: List<SimplifiedFieldToSortBy>,
    )

    /**
     * Ids missing from nodeIdToHumanId become null values instead of raising an error.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "Sort",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
                orderBy = node.orderBy.map { it.simplified }
            )
        )
    }
}
