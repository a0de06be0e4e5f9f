/*
 * Wraps node pairs in a class serialized under the name "nodes", so a map can travel as a list.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("nodes")
internal data class DraftNodeListSurrogate(
    val nodes: List<Pair<NodeId, DraftNode>>,
)
