/*
 * Turns a PivotNode into a JSON string. It copies the node's fields into a private serializable
 * record, swaps internal node ids for human-readable ones, and encodes the record with the
 * caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.PivotKind
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.graph.types.AggregationType
import ai.garrovio.graph.types.FieldToGroupBy
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class PivotNodeGPTDescriber(val node: PivotNode) : NodeGPTDescriber() {
    /**
     * Fixes the shape of the JSON output; id and inputNode are nullable because a map lookup with
     * no matching entry yields null rather than throwing.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val columnToPivot: String,
        val groupBy: List<FieldToGroupBy>,
        val aggregations: List<AggregationType>,
        val kind: PivotKind,
    )

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String {
        val descriptor = GPTDescriptor(
            nodeType = "Pivot",
            id = nodeIdToHumanId[this.node.id.id],
            name = this.node.name,
            inputNode = nodeIdToHumanId[this.node.inputNode.nodeId.id],
            columnToPivot = this.node.valuesAsColumns.sourceColumn.sourceColumn.expression,
            groupBy = this.node.groupBy,
            aggregations = this.node.aggregations,
            kind = this.node.kind,
        )

        /**
         * How nulls and formatting appear in the output depends on the settings of the passed
         * serializer.
         */
        return serializer.encodeToString(
            descriptor
        )
    }
}
