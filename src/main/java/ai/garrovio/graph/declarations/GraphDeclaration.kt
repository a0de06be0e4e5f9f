/*
 * Holds one immutable snapshot of a graph: its nodes, its draft nodes, a commit context and an
 * epoch number used to order snapshots. The draft id set, node collection and connection set are
 * derived from the maps when the object is built. Lookups fetch nodes by id in throwing, nullable
 * or type-checked forms. Property queries start at the path's root node and resolve the rest
 * through getObjectByPath.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.algorithms.IDirectedGraph
import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declared.commit.CommitContext
import ai.garrovio.graph.nodes.EditableSourceNode
import ai.garrovio.graph.nodes.base.NodeWithConnection
import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

import kotlinx.serialization.Serializable

@Serializable(with = GraphDeclarationSerializer::class)
data class GraphDeclaration internal constructor(
    @Serializable(with = NodesMapSerializer::class)
    val nodes: Map<NodeId, Node>,
    @Serializable(with = DraftNodesMapSerializer::class)
    val draftNodes: Map<NodeId, DraftNode>,
    val commitContext: CommitContext,
    val epoch: Int = 0,
) {
    val hasDraftNodes: Boolean =
        draftNodes.isNotEmpty()

    val draftNodesSet: Set<NodeId> = draftNodes.keys.toSet()

    val allNodes: Collection<Node> = nodes.values

    /**
     * Built on first access and then reused; NONE mode skips locking, so concurrent first reads
     * could each build their own array.
     */
    val allNodesJs by lazy(LazyThreadSafetyMode.NONE) {
        nodes.values.toTypedArray()
    }

    /**
     * Initializers run in declaration order, and getNodesByType reads allNodes, so this must stay
     * below allNodes or allNodes is still null when this runs.
     */
    val allConnections: Set<Connection> =
        getNodesByType<NodeWithConnection>().mapTo(HashSet()) { it.connection }

    fun isDraft(nodeId: NodeId): Boolean = nodeId in draftNodes

    /**
     * Only epochs are compared, so a snapshot with epoch 3 is older than one with epoch 5 whatever
     * their nodes hold.
     */
    fun isOlderThan(graphDeclaration: GraphDeclaration): Boolean {
        return epoch < graphDeclaration.epoch
    }

    fun sameOld(graphDeclaration: GraphDeclaration): Boolean {
        return epoch == graphDeclaration.epoch
    }

    fun getDraftOrNull(nodeId: NodeId): DraftNode? = draftNodes[nodeId]

    /**
     * An empty graph gives true, since all over no connections is true and the count is 0.
     */
    fun allConnectionsAreExternal(): Boolean {
        return allConnections.all { it.isDatabase } && getNodesByType<EditableSourceNode>().count() == 0
    }

    fun nodeById(nodeId: NodeId): Node {
        return nodes[nodeId] ?: throw IllegalArgumentException("Node $nodeId is not found")
    }

    inline fun <reified T : Node> nodeByIdWithType(nodeId: NodeId): T {
        return nodeById(nodeId) as T
    }

    inline fun <reified T : Node> nodeTypeIs(nodeId: NodeId): Boolean {
        return nodeByIdOrNull(nodeId) is T
    }

    fun nodeByIdOrNull(nodeId: NodeId): Node? = nodes[nodeId]

    /**
     * A missing path, missing root node or unresolved value counts as default; otherwise an empty
     * list, or a value equal to the introspected default such as 0 against default 0, gives true.
     */
    fun propertyIsDefaultOrEmpty(id: PathIdentity): Boolean {
        if (id.path.isEmpty()) {
            return true
        }
        val topLevelNode = nodeByIdOrNull(id.rootItem.nodeId) ?: return true
        val valueIntrospection = getObjectByPath(id, topLevelNode) ?: return true
        val (value, introspection) = valueIntrospection
        val emptyList = value is List<*> && value.isEmpty()
        return emptyList || value == introspection.defaultValue
    }

    @Suppress("UNCHECKED_CAST")
    fun <TValue : Any> getObjectByPathJs(id: PathIdentity): ValueWithIntrospection<TValue>? {
        if (id.path.isEmpty()) {
            return null
        }

        val topLevelNode = nodeByIdOrNull(id.rootItem.nodeId) ?: return null
        return when (val valueIntrospection = getObjectByPath(id, topLevelNode) as ValueWithIntrospection<TValue>?) {
            null -> null
            else -> {
                when (val value = valueIntrospection.value) {
                    is List<*> -> ValueWithIntrospection(
                        value.toTypedArray() as TValue,
                        valueIntrospection.introspection,
                    )

                    else -> valueIntrospection
                }
            }
        }
    }

    /**
     * Epoch and commitContext are ignored, so two snapshots with the same nodes but different
     * epochs are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is GraphDeclaration) {
            return false
        }
        return when {
            nodes != other.nodes -> false
            draftNodes != other.draftNodes -> false
            else -> true
        }
    }

    /**
     * Hashes the same two maps that equals compares, keeping equal objects' hashes equal.
     */
    override fun hashCode(): Int {
        var result = nodes.hashCode()
        result = 31 * result + draftNodes.hashCode()
        return result
    }

    fun asDirectedGraph(): IDirectedGraph<Node> = object : IDirectedGraph<Node> {
        override val nodes: Collection<Node>
            get() = allNodes

        override fun outgoing(element: Node): Collection<Node> {
            // Dependency ids with no matching node, including draft-only ids, are dropped instead
            // of failing.
            return element.dependsOn().mapNotNull { this@GraphDeclaration.nodes[it] }
        }
    }

    /**
     * copy runs the constructor again, so the derived fields are rebuilt from the new map while
     * draftNodes, commitContext and epoch stay the same.
     */
    fun withAnotherNodes(nodes: Map<NodeId, Node>): GraphDeclaration {
        return this.copy(nodes = nodes)
    }

    inline fun <reified T> getNodesByType(): Sequence<T> {
        return allNodes.asSequence().filterIsInstance<T>()
    }
}
