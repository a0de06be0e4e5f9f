/*
 * Supplies the ids a rebuilt node gets. getRefNodeRef and getRefNodeAlias pass a reference's id
 * through getRefNodeId and return the same object when the id is unchanged; otherwise they return
 * a copy with the new id.
 */
package ai.garrovio.core.graph.node

import ai.garrovio.types.identifiers.NodeId

/**
 * The ids a node builder gives the new instance ([getNodeId]) and its references to other nodes
 * ([getRefNodeId]): the same ids for an edit, a fresh id for a copy.
 */
interface NodeIdSupplier {
    fun getNodeId(node: Node): NodeId
    fun getRefNodeId(nodeId: NodeId): NodeId
    fun getRefNodeRef(reference: NodeReference): NodeReference =
        getRefNodeId(reference.nodeId).let { if (it == reference.nodeId) reference else reference.copy(nodeId = it) }
    fun getRefNodeAlias(alias: NodeAlias): NodeAlias =
        getRefNodeId(alias.nodeId).let { if (it == alias.nodeId) alias else alias.copy(nodeId = it) }
}
