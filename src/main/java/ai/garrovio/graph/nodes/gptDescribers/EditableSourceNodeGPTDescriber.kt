/*
 * Turns an EditableSourceNode into a JSON description made of its type tag, human id, name and
 * simplified schema, encoded with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.EditableSourceNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class EditableSourceNodeGPTDescriber(
    val node: EditableSourceNode
): NodeGPTDescriber() {

    /**
     * The id is looked up by node.id.id in the caller's map, so it is null when the node has no
     * entry there.
     */
    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        return serializer.encodeToString(
            GPTDescriptor(
                nodeType = "EditableSource",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                schema = node.schema.map(::SimplifiedFieldDeclaration)
            )
        )
    }

    /**
     * Its property names become the JSON keys.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val schema: List<SimplifiedFieldDeclaration>
    )
}
