/*
 * Checks how GraphCanvasUtils places new nodes, snaps positions to a grid, sizes node boxes and
 * moves neighbours when a group expands or collapses, and how a LayoutChangeSet merges container
 * changes. Filter nodes built by node serve as plain obstacles.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.utils.canvas.GraphCanvasUtils
import ai.garrovio.graph.utils.canvas.LayoutChangeSet
import ai.garrovio.tools.canvas.Box
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.types.identifiers.NodeId
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class CanvasLayoutTest {
    private fun node(id: String, x: Int, y: Int, group: NodeId = NodeId.empty) = FilterNode(NodeId(id), x = x, y = y, groupNodeId = group)

    /**
     * Flattens a change set into a map from id to new position, so a whole set of moves compares
     * as one map.
     */
    private fun LayoutChangeSet.moves(): Map<String, XYPosition?> {
        val result = mutableMapOf<String, XYPosition?>()
        for ((n, c) in this) result[n.id.id] = c.position
        return result
    }

    /**
     * Treats p as the corner of a 48-unit square and tests strict overlap, so shared edges do not
     * count.
     */
    private fun Box.meets(p: XYPosition) = startX < p.x + 48 && p.x < endX && startY < p.y + 48 && p.y < endY

    @Test
    fun `a new node gets a free position next to its parent`() {
        assertEquals(XYPosition(96, 96), GraphCanvasUtils.findSatisfiedChildPosition(emptyMap()))
        val parent = node("p", 96, 96)
        val nodes = mutableMapOf<NodeId, Node>(parent.id to parent)
        val first = GraphCanvasUtils.findSatisfiedChildPosition(nodes, listOf(parent))
        // The first child sits 72 to the right of the parent, on the same row: 96 + 72 = 168.
        assertEquals(XYPosition(168, 96), first)
        // the next child avoids the first one
        val child = node("c", first.x, first.y)
        nodes[child.id] = child
        val second = GraphCanvasUtils.findSatisfiedChildPosition(nodes, listOf(parent))
        // That spot is taken, so the next child goes 72 below it: 96 + 72 = 168.
        assertEquals(XYPosition(168, 168), second)
        for (n in nodes.values) assertFalse(GraphCanvasUtils.getNodeBoundingBox(XYPosition(n.x, n.y), n).meets(second), n.id.id)
        // a sibling goes below
        val sibling = GraphCanvasUtils.findSatisfiedSiblingPosition(nodes, parent)
        assertEquals(parent.x, sibling.x)
        assertTrue(sibling.y > parent.y)
        for (n in nodes.values) assertFalse(GraphCanvasUtils.getNodeBoundingBox(XYPosition(n.x, n.y), n).meets(sibling), n.id.id)
        // Snaps each coordinate to a multiple of 24: 35 goes down to 24, while 36, exactly
        // halfway, goes up to 48.
        assertEquals(XYPosition(24, 48), GraphCanvasUtils.alignPositionByGrid(XYPosition(35, 36)))
        // The box starts 24 before the position and ends 72 after it: 100 - 24 = 76 and 100 + 72 =
        // 172.
        assertEquals(Box(76, 76, 172, 172), GraphCanvasUtils.getNodeBoundingBox(XYPosition(100, 100), node("t", 100, 100)))
    }

    @Test
    fun `expanding a group pushes the nodes in its way, collapsing pulls them back`() {
        val group = GroupNode(NodeId("g"), x = 0, y = 0, width = 240, height = 144, isExpanded = false)
        val right = node("right", 130, 10)
        val far = node("far", 300, 300)
        val left = node("left", -50, 10)
        val inside = node("inside", 20, 20, group.id)
        val expand = GraphCanvasUtils.expandNodes(group, listOf(group, right, far, left, inside))
        // Only right and far appear: left and the group's own member get no entry.
        assertEquals(mapOf("right" to XYPosition(288, 0), "far" to XYPosition(456, 288)), expand.moves())

        val moved = listOf(node("right", 288, 0), node("far", 456, 288), left, inside)
        val collapse = GraphCanvasUtils.collapseNodes(group, moved)
        // Collapsing moves both back by 120 in x: 288 - 120 = 168 and 456 - 120 = 336.
        assertEquals(mapOf("right" to XYPosition(168, 0), "far" to XYPosition(336, 96)), collapse.moves())
        // nodes clear of the expanded group stay
        assertTrue(GraphCanvasUtils.expandNodes(group, listOf(left, inside)).isEmpty)
    }

    @Test
    fun `one change set adds a node to a group once, and a later removal in it undoes the add`() {
        val group = GroupNode(NodeId("g"), x = 0, y = 0, width = 240, height = 144)
        val n = node("n", 20, 20)
        // The second identical add is absorbed, so the group keeps one child reference.
        val added = LayoutChangeSet.build { addToContainer(n, group); addToContainer(n, group) }
        assertEquals(listOf(n.id), added[group]!!.childrenRefs!!.map { it.nodeId })
        // buildOrModify continues the earlier set, so the removal cancels the add and clears the
        // node's container.
        val removed = LayoutChangeSet.buildOrModify(added) { removeFromContainer(n, group) }
        assertEquals(emptyList(), removed[group]!!.childrenRefs)
        assertEquals(NodeId.empty, removed[n]!!.containerId)
    }
}
