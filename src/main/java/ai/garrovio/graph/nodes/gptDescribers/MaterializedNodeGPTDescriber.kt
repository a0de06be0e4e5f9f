/*
 * Turns a MaterializedNode into a JSON string by copying its fields into a private serializable
 * descriptor, swapping internal node ids for human ids from the supplied map, then encoding with
 * the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.MaterializedNode
import ai.garrovio.types.connectors.ConnectorType
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class MaterializedNodeGPTDescriber(val node: MaterializedNode) : NodeGPTDescriber() {

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val connectorType: ConnectorType,
        val destinationTableName: String,
        val destinationMaterializationKind: TableType
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * Ids missing from nodeIdToHumanId become null rather than failing, which is why id and
         * inputNode are nullable; an empty map gives null for both.
         */
        val value = GPTDescriptor(
            "Materialized",
            nodeIdToHumanId[node.id.id],
            node.name,
            nodeIdToHumanId[node.inputNode.nodeId.id],
            node.connection.type,
            node.destinationTableName,
            node.destinationMaterializationKind
        )
        /**
         * The caller's Json settings decide the output format.
         */
        return serializer.encodeToString(value)
    }
}
