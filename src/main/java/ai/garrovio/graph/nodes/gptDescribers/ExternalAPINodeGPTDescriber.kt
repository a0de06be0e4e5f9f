/*
 * Describes an ExternalAPINode as JSON for a GPT prompt. It copies the node's name, output column,
 * body text and path expression into a private serializable record, replaces internal node ids
 * with human ids, and encodes the record with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.ExternalAPINode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ExternalAPINodeGPTDescriber(
    val node: ExternalAPINode,
) : NodeGPTDescriber() {
    /**
     * The property names here become the JSON keys.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val columnNameToCreateOrReplace: String,
        val body: String,
        val path: String,
    )
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * Ids missing from nodeIdToHumanId become null instead of throwing.
         */
        val description = GPTDescriptor(
            nodeType = "ExternalAPI",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            columnNameToCreateOrReplace = node.outputColumnName,
            body = node.externalAPIInfo.body.text,
            path = node.externalAPIInfo.newPath.expression,
        )
        /**
         * The encoding follows the caller's Json settings.
         */
        return serializer.encodeToString(description)
    }
}
