/*
 * Renders a StandardizeNode as a JSON string through the caller's Json serializer. The node's id
 * and its input node's id are replaced by human ids from the given map. The source column becomes
 * its expression text, and the dictionary is reduced to its standardized values.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.StandardizeNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class StandardizeNodeGPTDescriber(val node: StandardizeNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val sourceColumn: String,
        val standardizedValues: List<String>
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * An id with no entry in the map becomes null here rather than failing.
         */
        val id = nodeIdToHumanId[node.id.id]
        val name = node.name
        val inputNode = nodeIdToHumanId[node.inputNode.nodeId.id]
        val sourceColumn = node.sourceColumn.expression
        /**
         * This keeps the dictionary's iteration order and any repeated values.
         */
        val standardizedValues = node.dictionary.map { it.standardizedValue }
        return serializer.encodeToString(
            GPTDescriptor(
                "Standardize",
                id,
                name,
                inputNode,
                sourceColumn,
                standardizedValues
            )
        )
    }
}
