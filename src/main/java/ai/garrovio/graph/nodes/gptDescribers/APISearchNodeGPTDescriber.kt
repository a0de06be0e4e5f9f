/*
 * Turns an API search node into a small JSON descriptor, encoded with the Json serializer the
 * caller passes in.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.APISearchNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

class APISearchNodeGPTDescriber(
    val node: APISearchNode
) : NodeGPTDescriber() {

    override fun gptDescription(
        serializer: Json,
        nodeIdToHumanId: Map<String, String>
    ): String {
        // The id field is null when nodeIdToHumanId has no entry for node.id.id; unnestedFields
        // holds each result field's path expression, in the same order as resultFields.
        return serializer.encodeToString<GPTDescriptor>(
            GPTDescriptor(
                nodeType = "ApiSearch",
                id = nodeIdToHumanId[node.id.id],
                name = node.name,
                enricher = node.enrichmentProvider.id.id,
                unnestedFields = node.resultFields.map { it.path.expression }
            )
        )
    }

    /**
     * It is marked Serializable so that encodeToString can produce JSON, and its shape is only
     * reachable through gptDescription.
     */
    @Serializable
    private data class GPTDescriptor(
        val nodeType: String,
        val id: String?,
        val name: String,
        val enricher: String,
        val unnestedFields: List<String>,
    )
}
