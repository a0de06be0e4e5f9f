/*
 * Serializable result for one destination node: its id, name and run state, plus metadata that is
 * null unless given.
 */
package ai.garrovio.graph.api.run

import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
data class DestinationNodeResult(
    val nodeId: NodeId,
    val name: String,
    val meta: DestinationMeta? = null,
    val state: DestinationState,
)
