package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.types.identifiers.NodeId

/**
 * Interface for nodes that depend on another node's output.
 *
 * FollowUpNode extends BaseNode to provide inputNode reference,
 * enabling nodes to process data from a parent node in the graph.
 */
interface FollowUpNode : BaseNode {

    /** Introspection descriptor for accessing follow-up node properties. */
    val followUpNodeIntrospection get() = FollowUpNodeIntrospection

    /** Reference to the upstream input node. */
    val inputNode: NodeReference

    /**
     * Only the input node is reported as a dependency; groupNodeId is not.
     */
    override fun dependsOn(): Set<NodeId> = setOf(inputNode.nodeId)

    override fun rerouteReferences(
        transaction: GraphTransaction,
        nodeIdMap: Map<NodeId, NodeId>
    ): FollowUpNode = transaction.modifyNode(this) { val builder: ElementBuilder<*> = this
        nodeIdMap[inputNode.nodeId]?.let { id ->
            builder.setValue("inputNode", NodeReference(id))
        }
        // Ids missing from nodeIdMap keep their current reference.
        nodeIdMap[groupNodeId]?.let { id ->
            builder.setValue("groupNodeId", id)
        }
    }

    override fun cleanDeletedReferences(
        transaction: GraphTransaction,
        deletedNodes: Set<NodeId>
    ): Node = if (deletedNodes.contains(inputNode.nodeId)) {
        // Only inputNode is cleared to its default; groupNodeId is left as is even if that node
        // was deleted.
        transaction.modifyNode(this) { val builder: ElementBuilder<*> = this
            builder.setValue("inputNode", NodeReferenceIntrospection.defaultValue)
        }
    } else {
        // When the input node survives, the same instance is returned and no modification is made.
        this
    }
}
