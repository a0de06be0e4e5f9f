/*
 * Renders a nest node as a JSON string for a GPT prompt. The node's settings are copied into a
 * private serializable snapshot, with its own id and its input node's id replaced by human ids
 * from the given map. The caller's Json then encodes the snapshot.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.introspection.kind.enums.NestKind
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.NestNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class NestNodeGPTDescriber(val node: NestNode) : NodeGPTDescriber() {
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val fieldsToNest: List<String>,
        val kind: NestKind,
        val columnNameToCreateOrReplace: String
    )

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        /**
         * An id that is absent from the map yields null rather than an error, and each field to
         * nest is reduced to its expression text.
         */
        val descriptor = GPTDescriptor(
            nodeType = "Nest",
            id = nodeIdToHumanId[node.id.id],
            name = node.name,
            inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
            fieldsToNest = node.fieldsToNest.map { it.expression },
            kind = node.kind,
            columnNameToCreateOrReplace = node.newColumn.simpleName
        )
        return serializer.encodeToString(descriptor)
    }
}
