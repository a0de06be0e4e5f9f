/*
 * Builds a JSON description of a CountMatchesNode for GPT: gptDescription copies the node's name,
 * column expression, pattern string and output column into a private serializable descriptor, then
 * encodes it with the caller's Json.
 */
package ai.garrovio.graph.nodes.gptDescribers

import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.graph.nodes.CountMatchesNode
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

class CountMatchesNodeGPTDescriber(val node: CountMatchesNode) : NodeGPTDescriber() {
  override fun gptDescription(
    serializer: Json,
    nodeIdToHumanId: Map<String, String>
  ): String {

    // Map lookups give null for ids missing from nodeIdToHumanId, so id or inputNode become null
    // instead of throwing.
    val nodeDescriptor = GPTDescriptor(
      nodeType = "CountMatches",
      name = node.name,
      id = nodeIdToHumanId[node.id.id],
      inputNode = nodeIdToHumanId[node.inputNode.nodeId.id],
      columnToProcess = node.columnToProcess.expression,
      pattern = node.pattern.patternString,
      columnName = node.columnName
    )

    // JSON keys follow GPTDescriptor's property names.
    return serializer.encodeToString(GPTDescriptor.serializer(), nodeDescriptor)
  }

  // Node ids are replaced by their human-readable ids before serialization
  @Serializable
  private data class GPTDescriptor(
    val nodeType: String,
    val id: String?,
    val name: String,
    val inputNode: String?,
    val columnToProcess: String,
    val pattern: String,
    val columnName: String,
  )
}
