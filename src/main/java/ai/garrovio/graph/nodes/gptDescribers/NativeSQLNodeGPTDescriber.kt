package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.NativeSQLNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class NativeSQLNodeGPTDescriber(val node: NativeSQLNode): NodeGPTDescriber() {
    @Serializable
    private data class NodeAlias(val id: String?, val alias: String)
    @Serializable
    private data class GPTDescriptor(val nodeType: String, val id: String?, val name: String, val inputNodesAliases: List<NodeAlias>, val sql: String)

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * Ids come from nodeIdToHumanId; a node missing from the map gets a
         * null id rather than failing, for itself and its input aliases.
         */
        val descriptor =  GPTDescriptor(
            nodeType = "NativeSQL",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNodesAliases = node.inputNodes.map { NodeAlias(id = nodeIdToHumanId[it.nodeId.id], alias = it.alias)},
            sql = node.complexSQL.internalSQL
        )
        /**
         * Output formatting follows the caller's Json configuration.
         */
        return serializer.encodeToString(GPTDescriptor.serializer(), descriptor)
    }
}
