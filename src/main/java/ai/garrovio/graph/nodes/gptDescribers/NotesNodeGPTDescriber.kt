/*
 * Turns a NotesNode into a JSON string by copying its type label, human id, name and text into a
 * private serializable descriptor, then encoding that with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.NotesNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class NotesNodeGPTDescriber(val node: NotesNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val text: String
    )

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>,
    ): String {
        /**
         * The id comes from nodeIdToHumanId; a node missing from the map gets a null id rather
         * than an error.
         */
        val gptDescriptor = GPTDescriptor(
            "Notes",
            nodeIdToHumanId[node.id.id],
            node.name,
            node.text,
        )
        return serializer.encodeToString(gptDescriptor)
    }
}
