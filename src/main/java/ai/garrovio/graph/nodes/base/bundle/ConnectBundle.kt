/*
 * Groups the connecting node's id and name with an optional path; the path may be null.
 */
package ai.garrovio.graph.nodes.base.bundle

import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

data class ConnectBundle(
    val connectingNodeId: NodeId,
    val connectingNodeName: String,
    val path: PathIdentity?,
) {
    companion object {
        /**
         * Shared instance built from NodeId.empty, an empty name and a null path.
         */
        val empty = ConnectBundle(NodeId.empty, "", null)
    }
}
