/*
 * Lets a node retarget its groupNodeId through a transaction using an old-to-new id map, and by
 * default ignores deleted references.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.types.identifiers.NodeId

interface RerouteNode : Node {
    fun rerouteReferences(
        transaction: GraphTransaction,
        nodeIdMap: Map<NodeId, NodeId>
    ): Node {
        return transaction.modifyNode(this) {
            // Ids missing from the map leave groupNodeId unchanged.
            nodeIdMap[this@RerouteNode.groupNodeId]?.let { setValue("groupNodeId", it) }
        }
    }

    fun cleanDeletedReferences(
        transaction: GraphTransaction,
        deletedNodes: Set<NodeId>
    ): Node {
        return this
    }
}
