/*
 * Turns an EnrichmentNode into a JSON string for a GPT prompt by copying its type, human-readable
 * ids, name and result field paths into a serializable descriptor and encoding it with the
 * caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.EnrichmentNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

internal class EnrichmentNodeGPTDescriber(val node: EnrichmentNode) : NodeGPTDescriber() {

	@Serializable
	private data class GPTDescriptor(
		val nodeType: String,
		val id: String?,
		val name: String,
		val inputNode: String?,
		val unnestedFields: List<String>,
	)

	override fun gptDescription(serializer: Json, nodeIdToHumanId: Map<String, String>): String {
		/**
		 * Ids missing from nodeIdToHumanId become null rather than failing, and unnestedFields
		 * keeps the order of resultFields.
		 */
		val nodeDescriptor = GPTDescriptor(
			nodeType = "Enrichment",
			id = nodeIdToHumanId[this.node.id.id],
			name = this.node.name,
			inputNode = nodeIdToHumanId[this.node.inputNode.nodeId.id],
			unnestedFields = this.node.resultFields.map { it.path.expression },
		)

		return serializer.encodeToString(GPTDescriptor.serializer(), nodeDescriptor)
	}

}
