/*
 * Builds a JSON description of a source node by filling a private serializable descriptor from the
 * node and encoding it with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.types.connectors.ConnectorType
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class SourceNodeGPTDescriber(val node: SourceNode) : NodeGPTDescriber() {

    /**
     * Field order here sets key order in the encoded JSON, and id is nullable because the lookup
     * can miss.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val connectorType: ConnectorType,
        val tableName: String,
        val selectedFields: List<SimplifiedFieldDeclaration>,
    )


    /**
     * A node missing from nodeIdToHumanId gets a null id, and fields marked deleted are dropped
     * before simplification.
     */
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String = serializer.encodeToString(
        GPTDescriptor(
            nodeType = "Source",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            connectorType = node.connection.type,
            tableName = node.dataImage.name,
            selectedFields = node.selectedFields.filterNot { it.isDeleted }.map { SimplifiedFieldDeclaration(it.field) }
        )
    )

}
