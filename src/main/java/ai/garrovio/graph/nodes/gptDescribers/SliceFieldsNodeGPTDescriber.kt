/*
 * Turns a SliceFieldsNode into a JSON string for a GPT prompt. It copies the node's type tag,
 * human-readable ids, name and projected field slice into a private serializable descriptor.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.types.ProjectedField
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class SliceFieldsNodeGPTDescriber(
    val node: SliceFieldsNode,
) : NodeGPTDescriber() {

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val projectedFieldsSlice : List<ProjectedField>
    )

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId : Map<String, String>,
    ): String {
        /**
         * Node ids missing from the map yield null rather than throwing, so the node and its input
         * still get described.
         */
        val nodeStrId = nodeIdToHumanId[node.id.id]
        val inputNodeStrId = nodeIdToHumanId[node.inputNode.nodeId.id]
        val descriptor = GPTDescriptor(
            nodeType = "SliceFields",
            id = nodeStrId,
            name = node.name,
            inputNode = inputNodeStrId,
            projectedFieldsSlice = node.projectedFieldsSlice
        )
        /**
         * Encoding goes through the caller's Json instance, so that instance's settings shape the
         * output.
         */
        return serializer.encodeToString(GPTDescriptor.serializer(), descriptor)
    }

}
