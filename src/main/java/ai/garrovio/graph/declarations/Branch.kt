/*
 * Builds a chain of compiled nodes from back to front and then serves it as one ordered list with
 * index lookups. Each new node is prepended into the front segment. After a split, each branch has
 * its own fresh front segment, while the older segments stay shared. Lookups work only after
 * initializationComplete, and the first lookup fixes the list.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.graph.declared.nodes.DeclaredDestinationNode
import ai.garrovio.graph.declared.nodes.DeclaredSourceNode
import ai.garrovio.types.identifiers.NodeId

data class Branch(
    val stopNode: CompiledNode,
    private val nodes: ArrayDeque<ArrayDeque<CompiledNode>> = ArrayDeque(listOf(ArrayDeque<CompiledNode>())),
    private val nodesId: MutableSet<NodeId> = mutableSetOf()
) {
    private var branchFilled = false
    /**
     * Flattened once on first use, front segment first, so later addNode calls are not seen.
     */
    private val allNodes: List<CompiledNode> by lazy(LazyThreadSafetyMode.NONE) {
        if (!branchFilled) throw IllegalStateException("Branch can't be used before initialization finished")
        nodes.flatMap { forwardPass -> forwardPass }
    }

    private val indexMap: Map<NodeId, Int> by lazy(LazyThreadSafetyMode.NONE) {
        if (!branchFilled) throw IllegalStateException("Branch can't be used before initialization finished")
        // A repeated id keeps its last index.
        allNodes.withIndex().associate { it.value.id to it.index }
    }

    /**
     * Prepends, so calling with C and then B gives the order B, C.
     */
    fun addNode(prevNode: CompiledNode) {
        nodesId.add(prevNode.id)
        nodes.first().addFirst(prevNode)
    }

    fun split(): Branch {
        // The outer deque is copied but its segments are the same objects, so nodes added before
        // the split belong to both branches.
        val newBranch = Branch(stopNode, ArrayDeque(nodes), nodesId.toMutableSet())
        // An empty front segment is replaced rather than kept, since the copy holds that same
        // deque.
        if (nodes.first().isNotEmpty()) {
            nodes.addFirst(ArrayDeque())
        } else {
            nodes[0] = ArrayDeque()
        }
        newBranch.nodes.addFirst(ArrayDeque())
        return newBranch
    }

    fun contains(nodeId: NodeId): Boolean = nodesId.contains(nodeId)

    fun findNodeIndex(nodeId: NodeId): Int = indexMap[nodeId] ?: -1

    fun getNodes(): List<CompiledNode> = allNodes

    fun forwardList(nodeId: NodeId): List<CompiledNode> {
        val index = findNodeIndex(nodeId)
        // Unknown ids give -1 and an empty list; for the order A, B, C, forwardList(A) is B, C.
        return if (index in 0..<getNodes().size) {
            getNodes().subList(index + 1, getNodes().size)
        } else emptyList()
    }

    fun backwardList(nodeId: NodeId): List<CompiledNode> {
        val index = findNodeIndex(nodeId)
        return if (index in 0..<getNodes().size) {
            // Reversed so the nearest predecessor comes first: backwardList(C) on A, B, C gives B,
            // A.
            getNodes().subList(0, index).asReversed()
        } else emptyList()
    }

    fun allSuccessors(nodeId: NodeId): Set<CompiledNode> {
        val successors = forwardList(nodeId)
        return if (successors.isEmpty()) emptySet() else successors.toSet()
    }

    fun allPredecessors(nodeId: NodeId): Set<CompiledNode> {
        val predecessors = backwardList(nodeId)
        return if (predecessors.isEmpty()) emptySet() else predecessors.toSet()
    }

    fun getSource(): List<DeclaredSourceNode> = getNodes().filterIsInstance<DeclaredSourceNode>()

    fun getDestination(): List<DeclaredDestinationNode> = getNodes().filterIsInstance<DeclaredDestinationNode>()

    /**
     * Must be called after all addNode calls and before any lookup.
     */
    fun initializationComplete() {
        branchFilled = true
    }
}
