/*
 * Stores a flow's node dictionaries, each holding input-to-output entries, and answers lookups by
 * node id, column summaries and a text rendering. Lookups scan the array in order and take the
 * first dictionary whose node id matches. Equality and hashing go by array contents, so two
 * memories holding equal dictionaries compare equal.
 */
package ai.garrovio.graph.flow

import ai.garrovio.types.api.auth.InfoWithPermissions
import ai.garrovio.types.api.auth.Permissions
import ai.garrovio.types.identifiers.FlowId
import ai.garrovio.types.identifiers.GraphMemoryId
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
data class GraphMemory(
  override val id: GraphMemoryId,
  val flowId: FlowId,
  val dictionaries: Array<NodeDictionary>,
  override val permissions: Permissions? = null
) : InfoWithPermissions<GraphMemoryId> {

  override fun withId(id: Int): GraphMemory {
    return copy(id = GraphMemoryId(id))
  }

  val columns: Map<NodeId, Set<String>> get() {
    // If two dictionaries share a node id, the later one wins here, unlike dictionaryByNodeId,
    // which returns the first.
    return dictionaries.associate { it.nodeId to it.columns.toSet() }
  }

  fun display(): String {
    // Each dictionary becomes a bracketed block with one indented line per entry, so an empty
    // mapping renders as "[", a blank line, then "]".
    return dictionaries.joinToString("\n") { dictionary ->
      dictionary.mapping.joinToString("\n", "[\n", "\n]") { entry ->
        "  inputs: [${entry.inputValues.joinToString()}], output: ${entry.outputValue}"
      }
    }
  }

  fun dictionaryByNodeId(nodeId: NodeId): NodeDictionary? {
    return dictionaries.find { it.nodeId == nodeId }
  }

  fun dictionaryByNodeIdOrEmpty(nodeId: NodeId): NodeDictionary {
    // A missing node yields a dictionary with both arrays empty, sparing callers a null check.
    return dictionaryByNodeId(nodeId) ?: NodeDictionary(nodeId, emptyArray(), emptyArray())
  }

  fun dictionaryColumns(nodeId: NodeId): Set<String> {
    return dictionaryByNodeId(nodeId)?.columns?.toSet() ?: emptySet()
  }

  // Arrays are compared by content, not by reference
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is GraphMemory) return false
    if (id != other.id) return false
    if (flowId != other.flowId) return false
    if (permissions != other.permissions) return false
    if (!dictionaries.contentEquals(other.dictionaries)) return false
    return true
  }

  override fun hashCode(): Int {
    var result = id.hashCode()
    result = 31 * result + flowId.hashCode()
    // contentHashCode keeps hashing consistent with the content-based equals.
    result = 31 * result + dictionaries.contentHashCode()
    result = 31 * result + (permissions?.hashCode() ?: 0)
    return result
  }

  fun toMetaMemory(): GraphMetaMemory {
    return GraphMetaMemory(id, columns)
  }

  companion object {
    val empty = GraphMemory(GraphMemoryId.emptyGraphMemoryId, FlowId.emptyFlowId, emptyArray())
  }
}
