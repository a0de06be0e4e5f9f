/*
 * Describes an APITableNode as one JSON object by copying a fixed type label, its mapped id, its
 * name, its external API body text and its path expression into a serializable record, then
 * encoding that record with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.APITableNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class APITableNodeGPTDescriber(val node: APITableNode) : NodeGPTDescriber() {

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val body: String,
        val path: String
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        val externalAPIInfo = node.externalAPIInfo
        return serializer.encodeToString(
            GPTDescriptor.serializer(),
            GPTDescriptor(
                nodeType = "ExternalAPI",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                body = externalAPIInfo.body.text,
                path = externalAPIInfo.newPath.expression
            )
        )
    }
}
