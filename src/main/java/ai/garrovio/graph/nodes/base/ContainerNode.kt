/*
 * Keeps a container's child list and its own groupNodeId consistent when nodes get new ids or are
 * deleted. Both rewrites return the same node untouched when nothing is affected. Otherwise they
 * write inputNodes through modifyNode and return the node the transaction produces.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.types.identifiers.NodeId

/**
 * A node that holds other nodes on the canvas (group, recipe); its children are listed in
 * [inputNodes] and point back to it through their groupNodeId.
 */
abstract class ContainerNode : UINode, RerouteNode {
    abstract val inputNodes: List<NodeReference>
    abstract val description: String
    abstract val isExpanded: Boolean

    /** The child added last; throws when the container is empty. */
    val lastInputNode: NodeReference get() = inputNodes.last()

    /**
     * Deletes the container (or unpacks it) when it no longer holds enough children; returns
     * whether it was deleted.
     */
    abstract fun deleteIfEmpty(transaction: GraphTransaction, graphDeclaration: GraphDeclaration): Boolean

    /** Remaps the children and the enclosing container; unmapped ids stay. */
    override fun rerouteReferences(transaction: GraphTransaction, nodeIdMap: Map<NodeId, NodeId>): Node =
        if (inputNodes.none { it.nodeId in nodeIdMap } && groupNodeId !in nodeIdMap) this
        else {
            // With map {A→B}, children [A, C] become [B, C]; the order is kept.
            val children = inputNodes.map { ref -> nodeIdMap[ref.nodeId]?.let { NodeReference(it) } ?: ref }
            // The enclosing container is written only when its id is remapped; otherwise
            // groupNodeId is left as it is.
            val container = nodeIdMap[groupNodeId]
            transaction.modifyNode(this) {
                setValue("inputNodes", children)
                container?.let { setValue("groupNodeId", it) }
            }
        }

    /** Drops deleted nodes from the children. */
    override fun cleanDeletedReferences(transaction: GraphTransaction, deletedNodes: Set<NodeId>): Node =
        if (inputNodes.none { it.nodeId in deletedNodes }) this
        else {
            // Surviving children keep their order, so lastInputNode is still the latest one
            // remaining, or throws if none remain.
            val children = inputNodes.filterNot { it.nodeId in deletedNodes }
            transaction.modifyNode(this) { setValue("inputNodes", children) }
        }
}
