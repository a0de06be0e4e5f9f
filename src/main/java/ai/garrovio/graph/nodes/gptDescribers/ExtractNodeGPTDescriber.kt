/*
 * Turns an ExtractNode into a JSON string for a GPT prompt. gptDescription copies the node's
 * fields into a private serializable descriptor, swapping internal node ids for human ids through
 * the supplied map, then encodes the descriptor with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.ExtractNode
import ai.garrovio.graph.types.SimplifiedColumnToDivide
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ExtractNodeGPTDescriber(val node: ExtractNode) : NodeGPTDescriber() {

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val columnsToProcess: List<SimplifiedColumnToDivide>,
        val pattern: String
    )

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>,
    ): String {

        val descriptor = GPTDescriptor(
            nodeType = "Extract",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            columnsToProcess = node.columnsToProcess.map { it.simplified },
            pattern = node.pattern.patternString
        )

        return serializer.encodeToString(descriptor)
    }
}
