/*
 * Turns a FilterNode into a JSON description: internal node ids are mapped to human ids, the
 * filter becomes one expression string, and the caller's Json serializer encodes the result.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.FilterMode
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.FilterNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class FilterNodeGPTDescriber(val node: FilterNode) : NodeGPTDescriber() {

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val filterExpression: String,
        val mode: FilterMode
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * An id missing from the map yields null instead of failing, so id or inputNode can be
         * null in the JSON.
         */
        val id = nodeIdToHumanId[node.id.id]
        val name = node.name
        val inputNodeId = nodeIdToHumanId[node.inputNode.nodeId.id]
        /**
         * A custom formula supplies its raw expression text; otherwise the structured formula is
         * rendered, and a null rendering becomes an empty string.
         */
        val filterExpression = if (node.filter.customFormula) node.filter.expression.expression
        else node.filter.formula.toExpressionString() ?: ""
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "Filter",
                id = id,
                name = name,
                inputNode = inputNodeId,
                filterExpression = filterExpression,
                mode = node.mode
            )
        )
    }
}
