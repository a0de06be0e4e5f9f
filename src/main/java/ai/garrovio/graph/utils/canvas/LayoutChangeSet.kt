/*
 * Collects pending layout edits keyed by node, skipping any edit that would leave a value as it
 * already is. The public methods such as moveTo and addToContainer go through private setters that
 * return early on no-op changes and merge the rest into one LayoutChanges entry per node via
 * update. Container membership is edited on both sides together: the child's containerId and the
 * container's child reference list. Callers read the result by iterating the set or calling get
 * for a node.
 */
package ai.garrovio.graph.utils.canvas

import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.nodes.base.ContainerNode
import ai.garrovio.graph.nodes.base.UINode
import ai.garrovio.tools.canvas.Size
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.types.identifiers.NodeId

data class LayoutChangeSet(private val changes: MutableMap<Node, LayoutChanges> = mutableMapOf()) {

    companion object {
        fun build(build: LayoutChangeSet.() -> Unit): LayoutChangeSet {
            return LayoutChangeSet().apply { build() }
        }

        fun buildOrModify(changeSet: LayoutChangeSet? = null, update: LayoutChangeSet.() -> Unit): LayoutChangeSet {
            return (changeSet ?: LayoutChangeSet()).apply { update() }
        }
    }

    /**
     * Reuses the node's existing entry or starts an empty one, applies the edit, and stores it
     * back, so several edits to one node land in a single LayoutChanges.
     */
    private fun update(node: Node, update: LayoutChanges.() -> Unit) {
        val changes = changes[node] ?: LayoutChanges()
        changes.update()
        this.changes[node] = changes
    }

    private fun setPosition(node: Node, nextPosition: XYPosition) {
        // Compares against the node's live coordinates, not any pending position, so moving back
        // to the current spot after an earlier moveTo leaves that earlier pending position in
        // place.
        if (node.x == nextPosition.x && node.y == nextPosition.y) return

        update(node) {
            position = nextPosition
        }
    }

    private fun setSize(node: Node, nextSize: Size) {
        if (node !is UINode) return // only UI nodes carry a size
        if (node.width == nextSize.width && node.height == nextSize.height) return

        update(node) {
            size = nextSize
        }
    }

    private fun setIsExpanded(node: ContainerNode, nextIsExpanded: Boolean) {
        if (node.isExpanded == nextIsExpanded) return

        update(node) {
            isExpanded = nextIsExpanded
        }
    }

    /** The container id and child list as this set leaves them: its pending edit, else the node's own. */
    private fun pendingContainerId(node: Node) = changes[node]?.containerId ?: node.groupNodeId

    private fun pendingChildren(container: ContainerNode) = changes[container]?.childrenRefs ?: container.inputNodes

    private fun setContainer(node: Node, container: ContainerNode) {
        if (pendingContainerId(node) == container.id) return

        update(node) {
            containerId = container.id
        }
    }

    private fun removeContainer(node: Node) {
        if (pendingContainerId(node) == NodeId.empty) return

        update(node) {
            containerId = NodeId.empty
        }
    }

    private fun appendChild(container: ContainerNode, node: Node) {
        // Checks the pending child list, so repeated calls add one reference only; for example,
        // children [a] plus b gives [a, b], and a second call returns early.
        if (pendingChildren(container).any { it.nodeId == node.id }) return

        update(container) {
            childrenRefs = (childrenRefs ?: container.inputNodes) + NodeReference(node.id)
        }
    }

    private fun removeChild(container: ContainerNode, node: Node) {
        if (pendingChildren(container).none { it.nodeId == node.id }) return

        update(container) {
            childrenRefs = (childrenRefs ?: container.inputNodes).filter { it.nodeId != node.id }
        }
    }

    fun moveTo(node: Node, position: XYPosition) = setPosition(node, position)

    fun resize(node: Node, size: Size) = setSize(node, size)

    fun expand(node: ContainerNode) = setIsExpanded(node, true)

    fun collapse(node: ContainerNode) = setIsExpanded(node, false)

    fun addToContainer(node: Node, container: ContainerNode) {
        setContainer(node, container)
        appendChild(container, node)
    }

    /**
     * Clears the node's container id even when it points at a different container, while the child
     * list is filtered only in the given container.
     */
    fun removeFromContainer(node: Node, container: ContainerNode) {
        removeContainer(node)
        removeChild(container, node)
    }

    operator fun iterator() = changes.iterator()

    operator fun get(node: Node) = changes[node]

    val size get() = changes.size

    val isEmpty get() = changes.isEmpty()
}
