/*
 * Serializable pairing of a NodeState with its TableData, which may be null.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.table.TableData
import ai.garrovio.types.graph.NodeState
import kotlinx.serialization.Serializable

@Serializable
data class NodeStateWithData(
  val nodeState: NodeState,
  val data: TableData?,
)
