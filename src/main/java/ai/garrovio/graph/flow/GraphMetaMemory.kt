/*
 * Serializable record mapping each node id to a set of column name strings.
 */
package ai.garrovio.graph.flow

import ai.garrovio.types.identifiers.GraphMemoryId
import ai.garrovio.types.identifiers.NodeId
import kotlinx.serialization.Serializable

@Serializable
data class GraphMetaMemory(
    val id: GraphMemoryId,
    val columns: Map<NodeId, Set<String>>
) {

    fun dictionaryColumns(nodeId: NodeId): Set<String> {
        // A node missing from the map yields an empty set, never null.
        return columns[nodeId] ?: emptySet()
    }
}
