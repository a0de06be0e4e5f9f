/*
 * Serializable pairing of a NodeState with nullable TableDataRaw instead of TableData.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.table.TableDataRaw
import ai.garrovio.types.graph.NodeState
import kotlinx.serialization.Serializable

@Serializable
data class NodeStateWithDataRaw(
  val nodeState: NodeState,
  val data: TableDataRaw?,
)
