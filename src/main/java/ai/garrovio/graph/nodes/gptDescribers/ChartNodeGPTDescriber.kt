/*
 * Turns a chart node into a JSON string by copying its fields into a private serializable record,
 * swapping internal node ids for human-readable ids from the supplied map.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.types.ChartAggregation
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class ChartNodeGPTDescriber(
    val node: ChartNode
) : NodeGPTDescriber() {
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String {
        // id and inputNode become null when the map lacks that node id; categories keeps only the
        // expression text.
        val value = GPTDescriptor(
            nodeType = "Chart",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            aggregations = node.aggregations,
            categories = node.categories.expression,
            chartType = node.chartType
        )
        return serializer.encodeToString(value)
    }

    /**
     * kotlinx.serialization generates this record's serializer for encodeToString, and the
     * property names become the JSON keys.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val aggregations: List<ChartAggregation>,
        val categories: String,
        val chartType: ChartType
    )
}
