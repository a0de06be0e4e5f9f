/*
 * Path step for a node, printed as # followed by the id.
 */
package ai.garrovio.types.identifiers.pointers

import ai.garrovio.types.identifiers.NodeId

data class NodePointer(val nodeId: NodeId) : ItemPointer {
    override fun toString(): String = "#$nodeId"
}
