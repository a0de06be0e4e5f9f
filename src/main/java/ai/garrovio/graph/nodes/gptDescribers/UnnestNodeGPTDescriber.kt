/*
 * Turns an UnnestNode into a JSON string for a GPT prompt by copying its settings into a private
 * serializable descriptor and encoding it with the caller's Json instance.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.UnnestKind
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.UnnestNode
import ai.garrovio.graph.types.NewFieldWithJsonRecord
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class UnnestNodeGPTDescriber(val node: UnnestNode) : NodeGPTDescriber() {
    /**
     * Property names here become the JSON keys by default, so renaming one changes the text the
     * model sees.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name:String,
        val inputNode:String?,
        val columnsToProcess: List<String>,
        val unnestKind: UnnestKind,
        val unnestedFields : List<NewFieldWithJsonRecord>
    )
    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>,
    ): String {
        /**
         * Node ids are swapped for human-readable ids from the map, and an id missing from the map
         * becomes null instead of failing.
         */
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "Unnest",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
                columnsToProcess = node.columnsToProcess.map {
                    // Only each column's expression text is kept, so columns appear as plain
                    // strings.
                    it.expression
                },
                unnestKind = node.unnestKind,
                unnestedFields = node.unnestFields
            )
        )
    }
}
