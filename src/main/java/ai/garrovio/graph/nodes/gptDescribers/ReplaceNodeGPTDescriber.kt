/*
 * Builds a JSON description of a ReplaceNode by swapping internal node ids for the human-readable
 * ids in the supplied map and serializing a private descriptor with the caller's Json
 * configuration.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.ReplaceNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ReplaceNodeGPTDescriber(val node: ReplaceNode) : NodeGPTDescriber() {

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {

        // An id absent from the map gives null here instead of throwing, so the descriptor's id
        // and inputNode fields are nullable.
        val mId = nodeIdToHumanId[node.id.id]
        val mName = node.name
        val mInputNode = nodeIdToHumanId[node.inputNode.nodeId.id]

        // Only each column's expression string is kept.
        val mColumnsToProcess = node.columnsToProcess.map { it.expression }

        val mPattern = node.pattern.patternString
        val mReplacement = node.replacement

        val gptDescriptor =
            GPTDescriptor(
                nodeType = "Replace",
                id = mId,
                name = mName,
                inputNode = mInputNode,
                columnsToProcess = mColumnsToProcess,
                pattern = mPattern,
                replacement = mReplacement
            )

        return serializer.encodeToString(gptDescriptor)
    }


    /**
     * Property names here become the JSON keys, so renaming one changes the emitted description.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val columnsToProcess: List<String>,
        val pattern: String,
        val replacement: String
    )
}
