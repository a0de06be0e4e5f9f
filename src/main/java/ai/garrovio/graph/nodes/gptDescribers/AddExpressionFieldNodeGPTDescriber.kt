/*
 * Turns an AddExpressionFieldNode into a JSON object giving its type, human id, name, input node
 * and each column it creates or replaces with its expression text. Internal node ids are swapped
 * for the caller's human ids, and the caller's Json instance does the encoding.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class AddExpressionFieldNodeGPTDescriber(val node: AddExpressionFieldNode) :
    NodeGPTDescriber() {

    override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
        // An id absent from the map yields null, which is why GPTDescriptor declares id and
        // inputNode nullable.
        val humanId = nodeIdToHumanId[node.id.id]
        val humanName = node.name
        val inputId = nodeIdToHumanId[node.inputNode.nodeId.id]
        // Each field becomes one NewRecord keyed by the column's simpleName, keeping the order of
        // node.fields.
        val fieldUpdates = node.fields.map { (columnName, expression) ->
            NewRecord(
                columnNameToCreateOrReplace = columnName.simpleName,
                value = expression.expression
            )
        }

        val description = GPTDescriptor(
            nodeType = "AddExpressionField",
            id = humanId,
            name = humanName,
            inputNode = inputId,
            fields = fieldUpdates
        )

        return serializer.encodeToString<GPTDescriptor>(description)
    }

    @Serializable
    private data class NewRecord(val columnNameToCreateOrReplace: String, val value: String)

    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val inputNode: String?,
        val fields: List<NewRecord>
    )
}
