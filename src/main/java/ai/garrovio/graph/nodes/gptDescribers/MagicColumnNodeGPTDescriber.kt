/*
 * Renders a MagicColumnNode as a JSON string for a language-model prompt by copying its name,
 * prompt expression, output column and target type name into a private serializable record. Node
 * ids for the node and its input are swapped for human-readable ids from the supplied map, and any
 * id missing from the map becomes null.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.MagicColumnNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class MagicColumnNodeGPTDescriber(
    val node: MagicColumnNode,
) : NodeGPTDescriber() {

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "MagicColumn",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
                prompt = node.prompt.expression,
                outputColumnName = node.outputColumnName,
                targetType = node.targetType.typeName,
            )
        )
    }

    /**
     * The JSON keys are these property names, and the caller's Json settings decide whether null
     * ids are written out.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val prompt: String,
        val outputColumnName: String,
        val targetType: String,
    )
}
