/*
 * Turns a window-expression node into a JSON string. It gathers the node's input, window function,
 * row window, sort and partition settings and target column into a private serializable record
 * tagged "WindowExpression". It then encodes that record with the Json instance the caller passes
 * in. Internal node ids are swapped for human-readable ids through the given map.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.graph.types.RowsWindow
import ai.garrovio.graph.types.SimplifiedFieldToSortBy
import ai.garrovio.graph.types.WindowFunctionInvocation
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class WindowExpressionNodeGPTDescriber(val node: WindowExpressionNode): NodeGPTDescriber() {
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>,
    ): String {

        // A node id missing from the map gives null rather than failing, which is why id and
        // inputNode are nullable in the descriptor.
        val nodeHumanId = nodeIdToHumanId[node.id.id]
        val name = node.name

        // Inputs
        val inputNodeHumanId = nodeIdToHumanId[node.inputNode.nodeId.id]

        // Window Expression Details
        val aggregationInvocation = node.aggregationInvocation
        val rowsWindow = node.rowsWindow
        // Sort and partition entries are reduced to their simplified form and expression strings,
        // so only those parts reach the JSON.
        val sortBy = node.sortBy.map { it.simplified }
        val partitionBy = node.partitionBy.map { it.expression }

        // Output
        val columnNameToCreateOrReplace = node.newColumn.simpleName

        val gptDescriptor = GPTDescriptor(
            "WindowExpression",
            nodeHumanId,
            name,
            inputNodeHumanId,
            aggregationInvocation,
            rowsWindow,
            sortBy,
            partitionBy,
            columnNameToCreateOrReplace,
        )

        // Field names come from the descriptor's properties, while formatting follows the
        // configuration of the passed serializer.
        return serializer.encodeToString(gptDescriptor)
    }

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val aggregationInvocation: WindowFunctionInvocation,
        val rowsWindow: RowsWindow,
        val sortBy: List<SimplifiedFieldToSortBy>,
        val partitionBy: List<String>,
        val columnNameToCreateOrReplace: String
    )
}
