/*
 * Turns a group node into a JSON string for a GPT prompt: internal node ids are replaced with
 * human-readable ids from the supplied map, and the caller's Json serializer encodes a private
 * serializable descriptor.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.GroupNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GroupNodeGPTDescriber(val node: GroupNode) : NodeGPTDescriber() {
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>,
    ): String {
        // Input nodes absent from the map are dropped from the list, whereas a missing group id is
        // encoded as null.
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "Group",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                description = node.description,
                inputNodes = node.inputNodes.mapNotNull { nodeIdToHumanId[it.nodeId.id] }
            ),
        )
    }

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val description: String,
        val inputNodes: List<String>,
    )
}
