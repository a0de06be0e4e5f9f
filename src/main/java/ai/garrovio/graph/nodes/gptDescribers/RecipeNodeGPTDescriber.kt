/*
 * Turns a RecipeNode into a JSON string in which node references are given as the human-readable
 * ids from the supplied map.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.RecipeNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class RecipeNodeGPTDescriber(
    val node: RecipeNode
) : NodeGPTDescriber() {

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String {
        // This is null when the node's own id is absent from the map.
        val id = nodeIdToHumanId[node.id.id]
        // Inputs missing from the map are dropped, so three inputs with one unmapped id yield two
        // entries.
        val inputNodes = node.inputNodes
            .mapNotNull { nodeIdToHumanId[it.nodeId.id] }
        val descriptor = GPTDescriptor(
            nodeType = "Recipe",
            id = id,
            name = node.name,
            inputNodes = inputNodes,
            description = node.description
        )
        // The output format follows the caller's Json configuration.
        return serializer.encodeToString(descriptor)
    }

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNodes: List<String>,
        val description: String,
    )

}
