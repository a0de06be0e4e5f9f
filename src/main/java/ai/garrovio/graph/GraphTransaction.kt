/*
 * Collects edits to a graph's nodes in a working copy while a GraphChanges log records each
 * addition, modification, deletion, apply and revert against the original nodes and drafts. Nodes
 * are handled as immutable values: edits that change a node build a replacement through the node's
 * introspection builder. Path-based edits rebuild every level from the node down to the targeted
 * property or list item. Most mutating calls throw once commit has run; commit first lets reroute
 * nodes drop references to deleted nodes, then closes the transaction and returns the change set,
 * and checkLink searches the working copy for dependency cycles.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.algorithms.Cycle
import ai.garrovio.graph.declared.commit.DirectedVirtualGraph
import ai.garrovio.core.graph.algorithms.depthFirstCycleSearch
import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.base.IntrospectionTypeKindProvider
import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.builder.Builder
import ai.garrovio.core.graph.introspection.builder.BuilderFactory
import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.ListBuilder
import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.nodes.base.RerouteNode
import ai.garrovio.graph.nodes.base.UINode
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.pointers.IndexPointer
import ai.garrovio.types.identifiers.pointers.ItemPointer
import ai.garrovio.types.identifiers.pointers.NodePointer
import ai.garrovio.types.identifiers.pointers.PathIdentity
import ai.garrovio.types.identifiers.pointers.PropertyPointer

import io.github.oshai.kotlinlogging.KotlinLogging

@ElementBuilderMarker
class GraphTransaction @OptIn(ExperimentalStdlibApi::class) internal constructor(
    graphDeclaration: GraphDeclaration,
    val nodeIdFactory: () -> NodeId,
) {
    /**
     * Cleared by commit; the mutation guards below throw once it is false.
     */
    private var notCommitedYet = true

    /**
     * A mutable copy of the declaration's nodes, so edits here never write into
     * graphDeclaration.nodes; originalNodes still holds the state from before the transaction.
     */
    private val transactionNodes: MutableMap<NodeId, Node> = graphDeclaration.nodes.toMap(HashMap())

    private val originalNodes: Map<NodeId, Node> = graphDeclaration.nodes
    /**
     * These are the drafts as they were before the transaction; copyAndModifyNode checks them
     * together with the drafts recorded during this transaction.
     */
    private val originalDraftNodes: Map<NodeId, DraftNode> = graphDeclaration.draftNodes

    /**
     * Only read for the commit log message.
     */
    private var epoch = graphDeclaration.epoch

    private val changes = GraphChanges(originalNodes, originalDraftNodes)

    /**
     * shouldApply is true only when the source node was a draft neither before nor during this
     * transaction.
     */
    data class CopyNodeResult(
        val originalNode: Node,
        val copyNode: Node,
        val shouldApply: Boolean,
    )


    fun <TNode : Node> copyAndModifyNode(node: TNode, init: ElementBuilder<TNode>.() -> Unit): CopyNodeResult {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't copy and modify node: Transaction is already committed")
        }
        // containsValue compares against every node in the working copy, so a node that no longer
        // matches any current value, such as one superseded by a later edit, throws.
        if (!transactionNodes.containsValue(node)) {
            throw IllegalArgumentException("Unknown node instance, node should be from current transaction")
        }

        val introspectionDescriptor = node.introspectionDescriptor

        @Suppress("UNCHECKED_CAST")
        val nodeBuilder =
            (introspectionDescriptor as NodeIntrospectionBase<TNode>).createBuilder(node)

        nodeBuilder.init()

        // The copy gets a fresh id from nodeIdFactory, so it is added alongside the source node
        // rather than replacing it.
        val copyNode = nodeBuilder.buildInstance(this.nodeIdFactory())

        val copy = addNodeInternal(copyNode)

        // For example, copying a node whose id is in originalDraftNodes gives false, while copying
        // a non-draft node that no edit here has turned into a draft gives true.
        val shouldApply = !changes.draftNodes().containsKey(node.id) && !originalDraftNodes.containsKey(node.id)
        return CopyNodeResult(
            originalNode = node,
            copyNode = copy,
            shouldApply = shouldApply,
        )
    }

    fun <TNode : Node> copyNode(node: TNode): CopyNodeResult {
        return this.copyAndModifyNode(node) {}
    }

    fun deleteNode(node: Node): Node? {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't delete node: Transaction is already committed")
        }
        if (!transactionNodes.containsValue(node)) {
            throw IllegalArgumentException("Unknown node instance, node should be from current transaction")
        }
        // The deletion is logged before removal; the returned node is the one the working copy
        // held.
        changes.nodeDeleted(node)
        return transactionNodes.remove(node.id)
    }

    fun deleteNodeById(nodeId: NodeId): Node? {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't delete node by: Transaction is already committed")
        }
        if (!transactionNodes.containsKey(nodeId)) {
            throw IllegalArgumentException("Unknown node instance, node should be from current transaction")
        }
        changes.nodeDeleted(nodeId)
        return transactionNodes.remove(nodeId)
    }

    fun <TNode : Node> addNodeByType(
        nodeType: NodeIntrospectionBase<TNode>,
        init: ElementBuilder<TNode>.() -> Unit
    ): TNode {
        // The node comes from nodeType.createNode under a fresh id, then init fills it in before
        // it is added.
        val nodeBuilder =
            (nodeType).createBuilder(nodeType.createNode(this.nodeIdFactory()))

        nodeBuilder.init()

        return addNodeInternal(nodeBuilder.build())
    }

    fun <TNode : Node> modifyNode(
        node: TNode,
        init: ElementBuilder<TNode>.() -> Unit,
    ): TNode {

        // build() is used rather than buildInstance, so the rebuilt node keeps the existing id;
        // modifyNodeInternal throws if that id is not in the working copy.
        val introspectionDescriptor = node.introspectionDescriptor
        @Suppress("UNCHECKED_CAST")
        val nodeBuilder =
            (introspectionDescriptor as NodeIntrospectionBase<TNode>).createBuilder(node)
        nodeBuilder.init()
        return modifyNodeInternal(nodeBuilder.build())
    }

    internal fun <TNode : Node> addNodeInternal(node: TNode): TNode {
        val nodeId = node.id
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't add node: Transaction is already committed")
        }
        // A duplicate id throws instead of overwriting, so an add never silently replaces an
        // existing node.
        if (transactionNodes.contains(nodeId)) {
            throw IllegalArgumentException("node $nodeId in transactionNodes")
        }
        changes.nodeAdded(node)
        transactionNodes[nodeId] = node
        return node
    }

    internal fun <TNode : Node> modifyNodeInternal(
        node: TNode,
        affectedDraft: Boolean = true,
    ): TNode {
        val nodeId = node.id
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't modify node: Transaction is already committed")
        }
        if (!transactionNodes.containsKey(nodeId)) {
            throw IllegalArgumentException("node $nodeId not in transactionNodes")
        }
        // An edit that yields a node equal to the current one is a no-op: it records no change, so
        // it creates no draft either.
        if (transactionNodes[nodeId] == node) {
            return node
        }

        // UINode edits, and property edits whose setter reported no draft effect, are logged
        // without turning the node into a draft.
        val makeDraft = !(node is UINode) && affectedDraft

        transactionNodes[nodeId] = node
        changes.nodeModified(node, makeDraft)
        return node
    }

    fun deleteListItem(path: PathIdentity): Node {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't delete node: Transaction is already committed")
        }
        // The last path element must be an IndexPointer into a list; for example, a path to
        // items[2] removes the third element and rebuilds the node with the shorter list.
        return modifyNodeInternal(rebuildNodePathElements(path, { builder, itemPointer ->
            (builder as ListBuilder<Any?>).removeAt((itemPointer as IndexPointer).value)
        }))
    }

    fun replaceListItem(path: PathIdentity, pathValueToSet: Any) {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't replace item: Transaction is already committed")
        }
        modifyNodeInternal(rebuildNodePathElements(path, { builder, itemPointer ->
            (builder as ListBuilder<Any?>).set((itemPointer as IndexPointer).value, pathValueToSet)
        }))
    }

    fun insertListItemAt(path: PathIdentity, pathValueToSet: Any): Node {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't insert list item at: Transaction is already committed")
        }
        return modifyNodeInternal(rebuildNodePathElements(path, { builder, itemPointer ->
            (builder as ListBuilder<Any?>).addAt((itemPointer as IndexPointer).value, pathValueToSet)
        }))
    }

    fun <T: Node> clearList(path: PathIdentity): T {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't clear list: Transaction is already committed")
        }

        // Here the last path element is a property that holds a list, and the whole value is
        // replaced with an empty list instead of being edited item by item.
        return modifyNodeInternal(rebuildNodePathElements(path, { builder, itemPointer ->
            (builder as ElementBuilder<Any>).setValue((itemPointer as PropertyPointer).propName, listOf<Any>())
        }))
    }

    fun <T: Node> setNodeProperty(path: PathIdentity, pathValueToSet: Any): T {
        if (!notCommitedYet) {
            throw IllegalArgumentException("Can't set node property: Transaction is already committed")
        }

        // The setter lambda fills this in: setValue reports whether the change should mark the
        // node as a draft, and that result is forwarded to modifyNodeInternal.
        var affectedDraft = true

        val rebuildNode = try {
            // An array argument is converted to a List before it reaches setValue.
            rebuildNodePathElements<T>(path, { builder, itemPointer ->
                affectedDraft = (builder as ElementBuilder<Any>).setValue(
                    (itemPointer as PropertyPointer).propName,
                    when (pathValueToSet) {
                        is Array<*> -> pathValueToSet.toList()
                        else -> pathValueToSet
                    }
                )
            })
        } catch (t: Throwable) {
            // The failure is logged and rethrown unchanged, and the working copy is untouched
            // because modifyNodeInternal is never reached.
            logger.catching(t)
            throw t
        }

        return modifyNodeInternal(rebuildNode, affectedDraft = affectedDraft)
    }

    private fun <T : Node> rebuildNodePathElements(
        path: PathIdentity,
        valueSetter: (Builder<Any>, ItemPointer) -> Unit,
    ): T {
        // A path needs a root node entry followed by a property pointer at index 1, so a path of
        // node plus one property is the shortest accepted one.
        if (path.path.size < 2) {
            throw IllegalArgumentException("Path should contain at least node & property")
        }

        val propertyPointer = path.path[1]
        if (propertyPointer !is PropertyPointer) {
            throw IllegalArgumentException("Path [1] should be PropertyPointer")
        }

        val nodePointer = path.rootItem

        val nodeIdToChange = nodePointer.nodeId
        val node = this.transactionNodes[nodeIdToChange]
            ?: throw IllegalArgumentException("Node ${nodeIdToChange} is not found")
        val typeDescriptor = node.introspectionDescriptor

        // Recursion starts at index 1, with the node itself as the value whose builder applies the
        // first property step.
        return rebuildPathElementsRecursive(
            1,
            node,
            typeDescriptor,
            path.path,
            valueSetter,
        ) as T
    }

    /**
     * @param valueSetter if pathItem is last the valueSetter is called with item pointer of last element
     */
    private fun rebuildPathElementsRecursive(
        index: Int,
        upperValue: Any,
        typeDescriptor: IntrospectionTypeKindProvider<*>,
        pathItems: Array<ItemPointer>,
        valueSetter: (Builder<Any>, ItemPointer) -> Unit,
    ): Any {
        // Each level creates a builder from the current value, rebuilds the child one step deeper,
        // stores the child back and builds a new value, so every container on the path is replaced
        // up to the node.
        val isLastElementInPath = pathItems.size == index + 1
        val builder = (typeDescriptor as BuilderFactory<Builder<Any>, Any>).createBuilder(upperValue)

        val pathItem = pathItems[index]
        // Example: for the path node, items, 2, the call at index 2 is last, so valueSetter gets
        // the list builder and IndexPointer 2; the call at index 1 then stores the rebuilt list
        // into items.
        if (isLastElementInPath) {
            return when (pathItem) {
                is NodePointer -> throw IllegalStateException("should never happens")
                is PropertyPointer -> {
                    // The require checks make sure a property step lands on an object type and an
                    // index step on a list type; a mismatch throws IllegalArgumentException.
                    require(typeDescriptor is IntrospectionProvidesProperties<*>)
                    valueSetter(builder, pathItem)
                    builder.build()
                }

                is IndexPointer -> {
                    require(typeDescriptor is ListTypeIntrospection<*>)
                    valueSetter(builder, pathItem)
                    builder.build()
                }
            }
        }

        return when (pathItem) {
            is NodePointer -> throw IllegalStateException("should never happens")
            is PropertyPointer -> {
                require(typeDescriptor is IntrospectionProvidesProperties<*>)
                val propertyName = pathItem.propName
                val oldValue =
                    (builder as ElementBuilder<Any>).getValue<Any>(
                        propertyName,
                    )
                // The next level's builder is chosen from the property's declared introspection
                // type, not from the runtime class of oldValue.
                val propertyIntrospection =
                    typeDescriptor.propertiesMap[propertyName]
                        ?: throw IllegalArgumentException("Required property introspection for ${propertyName} was not found")

                val newValue = rebuildPathElementsRecursive(
                    index + 1,
                    oldValue,
                    propertyIntrospection.propertyType,
                    pathItems,
                    valueSetter,
                )

                builder.setValue(propertyName, newValue)
                builder.build()
            }

            is IndexPointer -> {
                require(typeDescriptor is ListTypeIntrospection<*>)

                val listIndex = pathItem.value
                val oldValue = (builder as ListBuilder<Any>).get(listIndex)

                builder.set(
                    listIndex,
                    rebuildPathElementsRecursive(
                        index + 1,
                        oldValue,
                        typeDescriptor.elementType,
                        pathItems,
                        valueSetter,
                    ))
                builder.build()
            }
        }
    }

    /**
     * Result of checkLink: either the node ids along a found cycle or Acyclic.
     */
    sealed class CheckResult {
        class CycleFound(val cycle: Array<NodeId>) : CheckResult()
        data object Acyclic : CheckResult() {
            override fun toString(): String {
                return "Acyclic"
            }
        }
    }

    fun checkLink(path: PathIdentity): CheckResult {
        // Only a path that ends at a node pointer describes a link, so any other path is reported
        // Acyclic without a search.
        if (path.path.last() !is NodePointer) {
            return CheckResult.Acyclic
        }
        val allNodes = transactionNodes.values
        // Edges run from each dependency to the node that depends on it; dependency ids that are
        // not in the working copy are skipped.
        val outgoing = HashMap<Node, MutableList<Node>>()
        allNodes.forEach { node ->
            node.dependsOn().forEach { incomingId ->
                val incoming = transactionNodes[incomingId]
                if (incoming != null) {
                    outgoing.getOrPut(incoming) { mutableListOf() }.add(node)
                }
            }
        }
        val graph = DirectedVirtualGraph(
            allNodes
        ) {
            outgoing[it] ?: listOf()
        }
        // Holds the cycle reported by the search; if several are reported, only the last one is
        // kept.
        var cycleFound: Cycle<Node>? = null
        // The search starts at the node named by the path's last pointer and follows dependents in
        // the working copy as it is at this moment.
        depthFirstCycleSearch(
            graph,
            start = (transactionNodes[(path.path.last() as NodePointer).nodeId]
                ?: throw IllegalArgumentException("Previous node should be present in transaction")),
            ignoredLinks = HashSet<Pair<Node, Node>>(),
            path = mutableListOf<Node>(),
            onCycleFoud = {
                cycleFound = it
            },
            onClose = {},
        )

        val cycle = cycleFound
        // The cycle's nodes are mapped to their ids, in the order the search reported them.
        return if (cycle == null) CheckResult.Acyclic else CheckResult.CycleFound(cycle.map { it.id }
            .toTypedArray())
    }

    private fun cleanDeletedReferences() {
        // The deleted ids come from the change log, so they cover deletions made through either
        // delete method.
        val changeSet = changes.toChangeSet()
        val deletedNodes = changeSet.deletedNodes.map {
            it.node.id
        }.toHashSet()

        // With no deletions there is nothing for reroute nodes to clean up, so the scan is
        // skipped.
        if (deletedNodes.isEmpty()) return

        // reroute nodes drop their references to the deleted nodes
        transactionNodes.values.filterIsInstance<RerouteNode>().forEach { node ->
            node.cleanDeletedReferences(this, deletedNodes)
        }
    }


    internal fun commit(): TransactionChangeSet {
        // Cleanup runs while the transaction is still open because each reroute node receives this
        // transaction and may edit itself through it; those edits then land in the returned change
        // set.
        cleanDeletedReferences()

        notCommitedYet = false
        logger.debug { "Commit graph transaction (epoch=${epoch})" }
        // The change set is built after cleanup, so it includes the reroute edits.
        return changes.toChangeSet()
    }

    fun applyNode(nodeId: NodeId) {
        changes.nodeApplied(nodeId)
    }

    /**
     * Marks every node now in the working copy as applied, including nodes added in this
     * transaction; deleted nodes are no longer there and are skipped.
     */
    fun applyAllNodes() {
        transactionNodes.values.forEach {
            changes.nodeApplied(it.id)
        }
    }

    fun makeDraft(nodeId: NodeId) {
        // An unknown id is ignored without error.
        val node = transactionNodes[nodeId] ?: return
        val introspectionDescriptor = node.introspectionDescriptor

        @Suppress("UNCHECKED_CAST")
        val nodeBuilder =
            (introspectionDescriptor as NodeIntrospectionBase<Node>).createBuilder(node)
        // The draft marker is set as the "@draft" property through the generic builder; for a
        // UINode, modifyNodeInternal still logs the change without making it a draft.
        nodeBuilder.setValue("@draft", true)

        this.modifyNodeInternal(nodeBuilder.build(), affectedDraft = true)
    }

    fun revertNode(nodeId: NodeId) {
        // GraphChanges supplies the node to restore: a non-null result puts that node back into
        // the working copy, and a null result removes the id.
        val reverted = changes.revertNode(nodeId)
        if (reverted != null) {
            transactionNodes[nodeId] = reverted
        } else {
            transactionNodes.remove(nodeId)
        }
    }

    /**
     * True once commit has run.
     */
    fun isAlreadyCommited() = !notCommitedYet

    private companion object {
        private val logger = KotlinLogging.logger {}
    }
}
