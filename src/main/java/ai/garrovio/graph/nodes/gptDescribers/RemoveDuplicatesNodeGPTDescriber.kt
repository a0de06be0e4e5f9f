/*
 * Encodes a RemoveDuplicatesNode as a JSON object through a private serializable descriptor,
 * replacing internal node ids with entries from the supplied id map.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.RemoveDuplicatesNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class RemoveDuplicatesNodeGPTDescriber(val node: RemoveDuplicatesNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val fieldsToCheck: List<String>
    )

    /**
     * A node id absent from nodeIdToHumanId becomes a null id or inputNode instead of an error,
     * and fieldsToCheck keeps only each field's expression text.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor.serializer(),
            GPTDescriptor(
                "RemoveDuplicates",
                nodeIdToHumanId[node.id.id],
                node.name,
                nodeIdToHumanId[node.inputNode.nodeId.id],
                node.fieldsToCheck.map { it.expression }
            )
        )
    }
}
