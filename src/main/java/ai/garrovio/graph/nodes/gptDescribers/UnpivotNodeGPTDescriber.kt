/*
 * Turns an UnpivotNode into a JSON string, replacing its own id and its input node's id with the
 * human ids from the supplied map, reducing each unpivoted column to its expression, and encoding
 * the result with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.UnpivotNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UnpivotNodeGPTDescriber(val node: UnpivotNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(val nodeType: String, val id: String?, val name: String, val inputNode: String?, val columnsToBecomeRows: List<String>, val keyColumnName: String, val valueColumnName: String)

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * An id missing from the map yields null, which the nullable descriptor field accepts
         * instead of throwing.
         */
        val nodeHumanId = nodeIdToHumanId[node.id.id]
        val name = node.name

        val inputHumanId = nodeIdToHumanId[node.inputNode.nodeId.id]
        val columns = node.columnsToBecomeRows.map { it.expression }

        /**
         * Positional arguments must follow the descriptor's field order, and the type tag is
         * always the literal "Unpivot".
         */
        val gptDescriptor = GPTDescriptor("Unpivot", nodeHumanId, name, inputHumanId, columns, node.keyColumnName, node.valueColumnName)
        return serializer.encodeToString(gptDescriptor)
    }
}
