/*
 * Builds a JSON description of a GroupByNode. gptDescription copies the node's fields into a
 * private serializable descriptor and encodes it with the caller's Json instance. Along the way it
 * swaps internal node ids for human-readable ids from the supplied map and reduces each group-by
 * entry to its source column expression.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.types.AggregationExpression
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class GroupByNodeGPTDescriber(
    val node: GroupByNode
) : NodeGPTDescriber() {
    override fun gptDescription(
        serializer: Json, nodeIdToHumanId: Map<String, String>
    ): String = serializer.encodeToString(
        GPTDescriptor(
            nodeType = "GroupBy",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            groupBy = node.groupBy.map { groupBy -> groupBy.sourceColumn.column.expression },
            aggregationColumns = node.aggregationColumns
        )
    )

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val groupBy: List<String>,
        val aggregationColumns: List<AggregationExpression>
    )
}
