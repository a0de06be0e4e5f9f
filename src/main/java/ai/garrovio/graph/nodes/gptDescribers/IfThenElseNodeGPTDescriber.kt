/*
 * Builds a JSON description of an IfThenElseNode: it copies the node's name, conditions, default
 * result and target column into a private serializable record, swaps internal node ids for
 * human-readable ones via the given map, then encodes it with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.graph.nodes.IfThenElseNode
import ai.garrovio.graph.types.filter.Condition
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class IfThenElseNodeGPTDescriber(val node: IfThenElseNode) : NodeGPTDescriber() {
    /**
     * @param nodeIdToHumanId A map of node ids to human readable ids.
     */
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String = GPTDescriptor(
        nodeType = "IfThenElse",
        id = nodeIdToHumanId[node.id.id],
        name = node.name,
        inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
        conditions = node.conditions,
        defaultResult = node.defaultResult,
        columnNameToCreateOrReplace = node.newColumn.simpleName,
    ).let { serializer.encodeToString(it) }

    /**
     * The id and inputNode fields are null when the map lacks that node id; property names become
     * the JSON keys, with nodeType fixed to "IfThenElse".
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val conditions: List<Condition>,
        val defaultResult: ValueExpression,
        val columnNameToCreateOrReplace: String,
    )
}
