/*
 * Splits a compiled graph into branches, each walked from a stop node (a node that no node lists
 * in its dependsOn) back through dependencies, then answers which nodes and fields are linked to a
 * given node along those branches. The constructor runs fillBranches once, filling branches keyed
 * by stop node id, and later queries read that map and a per-node cache. columnsTracking walks
 * each branch holding a node in both directions, following a field through slice, expression and
 * other nodes until a node no longer carries it.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.graph.declared.CompiledGraph
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.SliceFieldsNode
import ai.garrovio.graph.types.ProjectedField
import ai.garrovio.types.graph.field.CompiledField
import ai.garrovio.types.identifiers.NodeId
import kotlin.LazyThreadSafetyMode

/**
 * branches maps a stop node id to the branches ending at it; entries passed in are kept and init
 * appends the computed ones, and data class equality covers only compiledGraph and branches.
 */
data class GraphTracking(
    val compiledGraph: CompiledGraph,
    val branches: MutableMap<NodeId, MutableList<Branch>> = mutableMapOf(),
) {

    /**
     * Cache for ids that are not keys of branches; it is never cleared, so it holds the result of
     * the first lookup for that id.
     */
    private val branchesByNodeId = HashMap<NodeId, List<Branch>>()

    init {
        fillBranches()
    }

    /**
     * Creates the stop node's list on first use and registers an empty branch whose nodes start
     * with one empty inner deque.
     */
    private fun startBranch(stopNode: CompiledNode): Branch {
        val branches = branches.getOrPut(stopNode.id) { mutableListOf() }
        val nodes = ArrayDeque<ArrayDeque<CompiledNode>>()
        nodes.add(ArrayDeque())

        val branch = Branch(
            stopNode = stopNode,
            nodes = nodes
        )

        branches.add(branch)

        return branch
    }

    /**
     * Split branches join the list of the stop node they came from, which startBranch always
     * created first; a missing list throws IllegalArgumentException.
     */
    private fun addBranch(branch: Branch) {
        val nodeBranches =
            branches[branch.stopNode.id] ?: throw IllegalArgumentException("Branches for ${branch.stopNode.id} not found")
        nodeBranches.add(branch)
    }

    /**
     * For a node that is not a stop node, the matching branches are kept apart from the stop nodes'
     * branches under its id, so later calls for it skip the scan.
     */
    fun getBranchesByNodeId(nodeId: NodeId): List<Branch> = branches[nodeId] ?: branchesByNodeId.getOrPut(nodeId) {
        branches.values.flatten().filter { it.contains(nodeId) }
    }

    /**
     * Union over every branch holding the node, so a node reached from two stop nodes gets
     * successors from both, and the HashSet drops nodes found twice.
     */
    fun allSuccessors(nodeId: NodeId): Set<CompiledNode> = getBranchesByNodeId(nodeId)
        .map { branch -> branch.allSuccessors(nodeId) }
        .flatten()
        .toHashSet()

    fun allPredecessors(nodeId: NodeId): Set<CompiledNode> = getBranchesByNodeId(nodeId)
        .map { branch -> branch.allPredecessors(nodeId) }
        .flatten()
        .toHashSet()

    private fun fillBranches() {
        val stopNodes = flowStopNodes()
        // Only an initial capacity for the list of pending split branches.
        val branchesSize = stopNodes.size * 2
        // Shared across all stop nodes, so each node's dependsOn is resolved through nodeById once
        // even when many stop nodes reach it; empty reference ids are skipped.
        val calculatedDependencies = HashMap<NodeId, List<CompiledNode>>(compiledGraph.nodesSize())

        for (stopNode in stopNodes) {
            var branch = startBranch(stopNode)
            val currentNodesStack = ArrayList<CompiledNode>(16)
            currentNodesStack.add(stopNode)
            val currentBranches = ArrayList<Branch>(branchesSize)
            while (currentNodesStack.isNotEmpty()) {
                // Popping the last element makes the walk depth-first.
                val n = currentNodesStack.removeAt(currentNodesStack.lastIndex)
                val dependencyNodes = calculatedDependencies.getOrPut(n.id) {
                    n.dependsOn
                        .map { it.referenceId }
                        .filter { it.isNotEmpty() }
                        .map { compiledGraph.nodeById(it) }
                }

                branch.addNode(n)

                // A node without dependencies ends the current path; the walk resumes on the most
                // recently split branch, or keeps the current one if none is pending.
                if (dependencyNodes.isEmpty()) {
                    if (currentBranches.isNotEmpty()) {
                        branch = currentBranches.removeAt(currentBranches.lastIndex)
                    }
                    continue
                }

                // first add in current branch then split
                // first node
                currentNodesStack.add(dependencyNodes[0])

                // other nodes
                for (i in 1..dependencyNodes.lastIndex) {
                    // Each dependency after the first splits the current branch; for dependencies
                    // [x, y, z] the code pushes x, then makes two new branches while pushing y and
                    // z.
                    val newBranch = branch.split()
                    currentBranches.add(newBranch)
                    addBranch(newBranch)
                    currentNodesStack.add(dependencyNodes[i])
                }
            }
        }
        // Runs only after every stop node is walked, so split branches are complete too.
        branches.values.flatten().forEach { it.initializationComplete() }
    }

    /**
     * Result follows orderedNodes order; if every node is referenced, as in a cycle, there are no
     * stop nodes and branches stays empty.
     */
    fun flowStopNodes(): List<CompiledNode> {
        val allNodes = compiledGraph.orderedNodes
        val nodesConnected = allNodes
            .flatMap { it.dependsOn }
            .mapTo(HashSet()) { it.referenceId }

        return allNodes.filterNot { nodesConnected.contains(it.id) }
    }

    fun columnsTracking(nodeId: NodeId, compiledField: CompiledField): List<ColumnsTrackingBranch> {
        val branches = getBranchesByNodeId(nodeId)


        return branches.map { branch ->
            val nodes = branch.getNodes()
            // The node sits in both lists: for nodes [a, b, c] and node b, forward is [b, c] and
            // backward is the reversed [b, a].
            val nodeIndex = nodes.indexOfFirst { it.id == nodeId }

            val forward = trackColumnsByNodesList(
                list = nodes.subList(fromIndex = nodeIndex, toIndex = nodes.size),
                compiledField = compiledField,
                isForward = true,
            )

            val backward = trackColumnsByNodesList(
                list = nodes.subList(fromIndex = 0, toIndex = nodeIndex + 1).asReversed(),
                compiledField = compiledField,
                isForward = false,
            )

            return@map ColumnsTrackingBranch(
                forward = forward,
                backward = backward,
            )
        }
    }


    private fun trackColumnsByNodesList(
        list: List<CompiledNode>,
        compiledField: CompiledField,
        isForward: Boolean = true,
    ): List<NodeColumn> {
        // The set grows as matched or renamed fields are found, so later nodes can be linked
        // through them.
        val trackedFields: MutableSet<CompiledField> = HashSet<CompiledField>(16).apply { add(compiledField) }
        val result = ArrayList<NodeColumn>(list.size)

        for (n in list) {
            val providedFields = n.providedFields
            // An exact match yields a one-element list holding that field and leaves the tracked
            // set unchanged.
            val exactMatchField = if (providedFields.isNotEmpty()) {
                val idx = providedFields.indexOfFirst { compiledField == it }
                if (idx >= 0) {
                    providedFields.subList(idx, idx + 1)
                } else {
                    null
                }
            } else {
                null
            }

            val column: NodeColumn? = exactMatchField?.let { fields ->
                NodeColumn(
                    declaredNode = n,
                    compiledField = fields,
                )
            } ?: getSameColumns(n, trackedFields, isForward)
                ?.also { trackedFields.addAll(it.second) }
                ?.first

            // The walk ends at the first node that cannot be linked; later nodes are not checked
            // even if they provide the field again.
            if (column != null) {
                result.add(column)
            } else {
                break
            }
        }

        return result
    }

    /**
     * Get the: [NodeColumn], the sequence of [CompiledField] related to the currentFields
     */
    private fun getSameColumns(node: CompiledNode, compiledFields: Set<CompiledField>, isForward: Boolean): Pair<NodeColumn, Set<CompiledField>>? {
        val providedFields: List<CompiledField> = node.providedFields
        val names: Set<String> = compiledFields.mapTo(HashSet()) { it.name }

        return when (val declaration = node.declaration) {
            is SliceFieldsNode -> {
                // Example: tracking "a" through a slice that renames a to b keeps the provided
                // fields named b; deleted projections contribute nothing.
                val fields = declaration.projectedFieldsSlice
                    .filter { names.contains(it.oldName) }
                    .filterNot(ProjectedField::isDeleted)
                    .mapNotNull {
                        val newName = if (it.isNewNameSet) it.newName else it.oldName
                        providedFields.filter { it.name == newName }
                            .takeIf { it.isNotEmpty() }
                    }
                    .flatten()
                val nodeColumn = providedFieldsToNodeColumn(providedFields, node, compiledFields)
                val columns = (nodeColumn?.first?.compiledField ?: emptyList()) + fields
                if (columns.isEmpty()) {
                    null
                } else {
                    // Going forward the node's columns replace the tracked set, so a renamed field
                    // is followed under its new name; going backward the incoming set is kept.
                    NodeColumn(node, columns) to if (isForward) columns.toSet() else compiledFields
                }
            }
            is AddExpressionFieldNode -> {
                // String.contains is a substring test, so a tracked name "a" also matches an
                // expression such as "abc".
                val overwriteFields = declaration.fields
                    .filter { nfr ->
                        nfr.newColumn.overwrite && names.any { name -> nfr.newColumn.replacedField.expression.contains(name) }
                    }
                    .mapTo(HashSet()) { it.newColumn.newFieldName }
                val overwrittenFields = providedFields
                    .filter { overwriteFields.contains(it.name) }
                    .takeIf { it.isNotEmpty() }
                val fields = providedFields
                    .filter { names.contains(it.name) }
                    .takeIf { it.isNotEmpty() }

                (if (fields != null && overwrittenFields != null) {
                    overwrittenFields + fields
                } else {
                    fields ?: overwrittenFields
                })
                    ?.let { NodeColumn(node, it) to compiledFields }
            }
            else -> providedFieldsToNodeColumn(providedFields, node, compiledFields)
        }
    }

    private fun providedFieldsToNodeColumn(
        providedFields: List<CompiledField>,
        node: CompiledNode,
        compiledFields: Set<CompiledField>,
    ): Pair<NodeColumn, Set<CompiledField>>? {
        val ids = compiledFields.mapTo(HashSet()) { it.id }
        // generated only if the first contains has failed
        val names by lazy(LazyThreadSafetyMode.NONE) { compiledFields.mapTo(HashSet()) { it.name } }
        // Example: tracked {id1 "price"} and provided [id2 "price", id3 "qty"] match id2 by name,
        // giving a column [price] and tracked set {id1, id2}.
        return providedFields
            .filter { ids.contains(it.id) || names.contains(it.name) }
            .takeIf { it.isNotEmpty() }
            ?.let { fields -> NodeColumn(node, fields) to (compiledFields + fields) }
    }

}
