/*
 * Turns a ChangeTypeNode into a JSON string for a GPT prompt, swapping internal node ids for human
 * ids from the given map and encoding a private descriptor with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.ChangeTypeNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ChangeTypeNodeGPTDescriber(val node: ChangeTypeNode) : NodeGPTDescriber() {

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String {

        // Ids missing from nodeIdToHumanId become null here rather than failing, so id and
        // inputNode are nullable.
        val gptDescriptor = GPTDescriptor(
            nodeType = "ChangeType",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            fieldsToConvert = node.fieldsToConvert.map {
                // Only each field's expression text is kept, in the node's order.
                it.fieldToConvert.expression
            },
            targetType = node.targetType.typeName
        )

        return serializer.encodeToString(
            gptDescriptor
        )
    }

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val fieldsToConvert: List<String>,
        val targetType: String
    )
}
