/*
 * Turns a MagicTransformNode into a JSON string for GPT use, with a fixed node type, its name,
 * prompt expression and generated SQL, and its own and input nodes' ids swapped for human ids from
 * the given map.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.MagicTransformNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class MagicTransformNodeGPTDescriber(val node: MagicTransformNode) : NodeGPTDescriber() {

    /**
     * Property names here become the JSON keys, so renaming one changes the text sent to GPT.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNodesAliases: List<NodeAlias>,
        val prompt: String,
        val generatedSql: String,
    )

    @Serializable
    private data class NodeAlias(val id: String?, val alias: String)


    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * An id missing from nodeIdToHumanId gives null instead of an error.
         */
        return serializer.encodeToString(
            GPTDescriptor.serializer(),
            GPTDescriptor(
                nodeType = "MagicTransform",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                inputNodesAliases = node.inputNodes.map {
                    // Entries keep the order of node.inputNodes, each pairing a mapped id with its
                    // alias.
                    NodeAlias(
                        id = nodeIdToHumanId[it.nodeId.id],
                        alias = it.alias
                    )
                },
                prompt = node.prompt.expression,
                generatedSql = node.complexSQL.internalSQL,
            )
        )
    }

}
