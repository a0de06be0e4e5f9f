/*
 * Wraps a fixed map of compiled nodes with lookups, a dependency ordering and a check on whether a
 * job may run. Edges are built from each declaration's dependsOn ids, looked up in the same map,
 * so the directed graph only spans nodes that were compiled. The node ordering, the declaration
 * list and the tracking object are each built on first access. In PUBLICATION mode, concurrent
 * first readers may each compute a value, but only one is kept. allNodes and hasNoDestinationNodes
 * are fixed at construction.
 */
package ai.garrovio.graph.declared

import ai.garrovio.core.graph.algorithms.IDirectedGraph
import ai.garrovio.core.graph.algorithms.topologicalSortReversed
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.highlighter.HighlighterContainer
import ai.garrovio.expressions.resolve.ResolveContext
import ai.garrovio.graph.declarations.GraphTracking
import ai.garrovio.graph.declared.nodes.DeclaredExternalCallsNode
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.types.graph.settings.flow.FlowSettings
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.PathIdentity

open class CompiledGraphImpl(
    override val nodes: Map<NodeId, CompiledNode>,
    override val highlighters: HighlighterContainer,
    internal val resolveTable: Map<PathIdentity, ResolveContext>,
    override val flowSettings: FlowSettings,
    override val epoch: Int
) : CompiledGraph {

    private val graphTracking by lazy(LazyThreadSafetyMode.PUBLICATION) { GraphTracking(this) }

    override val allNodes: Collection<CompiledNode> = nodes.values

    override fun compileGraphTracking(): GraphTracking = graphTracking

    override fun getResolveContext(id: PathIdentity): ResolveContext? = resolveTable[id]

    override val hasNoDestinationNodes: Boolean = allNodes.none { it.declaration is DestinationNode }

    override val allNodesDeclaration: Collection<Node> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        nodes.values.map { it.declaration }
    }

    override val orderedNodes: Collection<CompiledNode> by lazy(LazyThreadSafetyMode.PUBLICATION) {
        topologicalSortReversed(asDirectedGraph())
    }

    override fun asDirectedGraph() = object : IDirectedGraph<CompiledNode> {
        // Dependency ids with no entry in the node map are silently dropped by mapNotNull rather
        // than failing, so dangling references never become edges.
        override fun outgoing(element: CompiledNode): Collection<CompiledNode> = element.declaration.dependsOn().mapNotNull {
            this@CompiledGraphImpl.nodes[it]
        }

        override val nodes: Collection<CompiledNode> get() = allNodes
    }

    override fun nodeById(nodeId: NodeId): CompiledNode = nodes[nodeId]
        ?: throw IllegalArgumentException("Node $nodeId is not found")

    override fun nodeByIdOrNull(nodeId: NodeId): CompiledNode? = nodes[nodeId]

    override fun containsNodeById(nodeId: NodeId): Boolean = nodes.containsKey(nodeId)

    override fun nodesSize(): Int = nodes.size

    override fun isJobRunAllowed(): Boolean {
        // Running is refused only when there is no destination declaration and no external-calls
        // node. For example, a graph holding just one DeclaredExternalCallsNode is allowed, and an
        // empty graph is not.
        return !(hasNoDestinationNodes && allNodes.none { it is DeclaredExternalCallsNode })
    }
}
