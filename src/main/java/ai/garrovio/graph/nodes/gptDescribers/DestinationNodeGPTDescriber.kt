/*
 * Converts a destination node into a JSON description: its fields are copied into a private
 * serializable descriptor, internal node ids are swapped for human-readable ones from the caller's
 * map, and the caller's Json instance encodes the result.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.types.connectors.ConnectorType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class DestinationNodeGPTDescriber(val node: DestinationNode) : NodeGPTDescriber() {

    /**
     * Ids missing from nodeIdToHumanId become null instead of failing; destinationName uses the
     * file name for file connections, otherwise the table name.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor.serializer(),
            GPTDescriptor(
                nodeType = "Destination",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
                connection = node.connection.type,
                destinationName = if (node.connection.isFile) node.destinationFile.destinationFile else node.destinationTableName
            )
        )
    }

    /**
     * Property names here become the JSON keys, so renaming one changes the encoded text.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val connection: ConnectorType,
        val destinationName: String
    )
}
