/*
 * Turns a SplitNode into a JSON string for a GPT prompt, swapping internal node ids for
 * human-readable ids from a caller-supplied map. It copies the node into a private serializable
 * snapshot and encodes that snapshot with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.SplitNode
import ai.garrovio.graph.types.PatternType
import ai.garrovio.graph.types.SimplifiedColumnToDivide
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SplitNodeGPTDescriber(
    val node: SplitNode
) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?, // Human-readable ID
        val name: String,
        val inputNode: String?, // Human-readable ID reference
        val columnsToProcess: List<SimplifiedColumnToDivide>,
        val delimiter: PatternType,
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * Ids absent from the map become null instead of failing, so an unmapped input node yields
         * inputNode null.
         */
        val descriptor = GPTDescriptor(
            nodeType = "Split",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            columnsToProcess = node.columnsToProcess.map { it.simplified },
            delimiter = node.delimiter,
        )
        /**
         * The caller's Json configuration decides formatting and encoding options.
         */
        return serializer.encodeToString(descriptor)
    }
}
