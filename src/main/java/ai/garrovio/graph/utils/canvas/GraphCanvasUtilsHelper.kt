/*
 * Prepares a free-space search on the canvas and returns three things: a grid-aligned start
 * position, a radius derived from the start box, and the bounding boxes of nodes to avoid. When
 * binding is requested, the start comes from the leftmost neighbour. A single relative overrides
 * that start and narrows the obstacles to its group or to ungrouped nodes. Grouped nodes store
 * positions relative to their group.
 */
package ai.garrovio.graph.utils.canvas

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.tools.canvas.Box
import ai.garrovio.tools.canvas.INITIAL_NODE_POSITION
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.types.identifiers.NodeId

object GraphCanvasUtilsHelper {

    /**
     * A grouped node's coordinates are offsets from its group node, so the group's are added; if
     * the group id does not resolve in allNodes, the raw coordinates are returned.
     */
    private fun getNodeAbsolutePosition(allNodes: Map<NodeId, Node>, node: Node): XYPosition {
        if (!node.hasContainerNode) {
            return XYPosition(x = node.x, y = node.y)
        }

        // don't use containerNode
        val groupNode = allNodes[node.groupNodeId]
        if (groupNode != null) {
            return XYPosition(
                x = groupNode.x + node.x,
                y = groupNode.y + node.y
            )
        }

        return XYPosition(x = node.x, y = node.y)
    }

    fun prepareSearchPrerequisites(
        allNodes: Map<NodeId, Node>,
        relatives: List<Node> = emptyList(),
        target: Node? = null,
        ignoreGroups: Boolean,
        bindToNeighbours: Boolean = false,
    ): Triple<XYPosition, XYPosition, Collection<Box>> {
        var initialPosition = INITIAL_NODE_POSITION
        var initialBox = Box(
            INITIAL_NODE_POSITION.x,
            INITIAL_NODE_POSITION.y,
            INITIAL_NODE_POSITION.x,
            INITIAL_NODE_POSITION.y
        )

        // Excludes the target and the relatives so they count neither as obstacles nor as bind
        // candidates.
        var neighborNodes = allNodes.values.filter { it != target && !relatives.contains(it) }

        if (bindToNeighbours && neighborNodes.isNotEmpty()) {
            // picks the leftmost neighbour, the lowest one on ties
            val bindNode = neighborNodes.fold(
                (null as Node? to XYPosition(Int.MAX_VALUE, Int.MIN_VALUE))
            ) { acc, neighborNode ->
                if (acc.first == null
                    || (neighborNode.x < acc.second.x) || (neighborNode.x == acc.second.x && neighborNode.y > acc.second.y)
                ) {
                    neighborNode to XYPosition(
                        neighborNode.x,
                        neighborNode.y
                    )
                } else {
                    acc
                }
            }

            if (bindNode.first != null) {
                initialPosition = bindNode.second
                initialBox = GraphCanvasUtils.getNodeBoundingBox(
                    initialPosition,
                    bindNode.first!!
                )
            }
        }

        // With exactly one relative, its position replaces any bind position chosen above; with
        // zero or several relatives, the neighbour result stands.
        if (relatives.size == 1) {
            val relative = relatives.single()

            val groupNodeOfRelative =
                (relative.groupNodeId?.let { allNodes[it] } as? GroupNode)

            val absolutePositionOfNodeWithContainer = getNodeAbsolutePosition(allNodes, relative)

            // groupNode must be of relative (if it exist)
            if (groupNodeOfRelative != null && !ignoreGroups) {
                initialPosition = GraphCanvasUtils.alignPositionByGrid(
                    XYPosition(relative.x, relative.y)
                )

                // we take only nodes that are included into groupNode
                neighborNodes = allNodes.values.filter { it.groupNodeId == groupNodeOfRelative.id }
            } else {
                // This branch covers both ungrouped relatives and ignoreGroups, and obstacles
                // become the nodes whose groupNodeId is null or empty.
                initialPosition = GraphCanvasUtils.alignPositionByGrid(
                    absolutePositionOfNodeWithContainer
                )

                // we take only nodes that are outside any group node
                neighborNodes = allNodes.values.filter { it.groupNodeId?.isEmpty() ?: true }
            }

            initialBox = GraphCanvasUtils.getNodeBoundingBox(initialPosition, relative)
        }

        val boundingBoxes = neighborNodes.map {
            val position = GraphCanvasUtils.alignPositionByGrid(
                XYPosition(it.x, it.y)
            )

            GraphCanvasUtils.getNodeBoundingBox(position, it)
        }

        // Integer division by 24 on each axis; for example, a box ending 240 right of and 96 below
        // the start gives a radius of (10, 4).
        val initialRadius = XYPosition(
            (initialBox.endX - initialPosition.x) / 24,
            (initialBox.endY - initialPosition.y) / 24,
        )

        return Triple(initialPosition, initialRadius, boundingBoxes)
    }
}
