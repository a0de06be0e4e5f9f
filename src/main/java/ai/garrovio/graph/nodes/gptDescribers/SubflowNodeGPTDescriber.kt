/*
 * Turns a SubflowNode into a JSON string for a GPT prompt by packing a fixed type tag, mapped ids,
 * its name and subflow id into a private serializable record and encoding it with the caller's
 * Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.types.identifiers.FlowId
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class SubflowNodeGPTDescriber(val node: SubflowNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val subflowId: FlowId
    )

    /**
     * Node or input-node ids absent from nodeIdToHumanId are passed as null instead of raising an
     * error.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String =
        serializer.encodeToString(
            GPTDescriptor.serializer(),
            GPTDescriptor(
                "Subflow",
                nodeIdToHumanId[node.id.id],
                node.name,
                nodeIdToHumanId[node.inputNode.nodeId.id],
                node.subflowId
            )
        )
}
