/*
 * Computes canvas placement and geometry for graph nodes: free spots for new siblings, children
 * and copies, snapping to a 24-unit grid, bounding rectangles for groups and recipes, and the
 * shifts neighbours need when a group expands or collapses. Both position searches get their start
 * point, radius and obstacle boxes from GraphCanvasUtilsHelper.prepareSearchPrerequisites and then
 * run on one shared PositionSearch. Rectangle builders fold node boxes through getBounds, seeded
 * with InfinityBox. Expand and collapse first record which axes each affected node must move on,
 * then apply one common offset per axis through LayoutChangeSet.build, snapping every result to
 * the grid.
 */
package ai.garrovio.graph.utils.canvas

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.GraphDeclaration
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.base.ContainerNode
import ai.garrovio.tools.canvas.Box
import ai.garrovio.tools.canvas.DEFAULT_NODE_SIZE
import ai.garrovio.tools.canvas.INITIAL_NODE_POSITION
import ai.garrovio.tools.canvas.PositionSearch
import ai.garrovio.tools.canvas.Rect
import ai.garrovio.tools.canvas.RelativePosition
import ai.garrovio.tools.canvas.Size
import ai.garrovio.tools.canvas.XYPosition
import ai.garrovio.tools.canvas.relativePositionOf
import ai.garrovio.types.identifiers.NodeId
import kotlin.math.max
import kotlin.math.round

/**
 * Holds no mutable state; the private fields below are fixed boxes and one search instance reused
 * by every call.
 */
object GraphCanvasUtils {
    /**
     * Finds a satisfied position based on position of the other node [sibling].
     */
    fun findSatisfiedSiblingPosition(
        allNodes: Map<NodeId, Node>,
        sibling: Node? = null,
        target: Node? = null
    ): XYPosition {
        // An empty map skips the search entirely; a null sibling becomes an empty relatives list
        // in the call below.
        if (allNodes.isEmpty()) return INITIAL_NODE_POSITION

        // Sibling search binds to the neighbours and uses the vertical radius. Child search uses the
        // horizontal radius.
        val (initialPosition, initialRadius, boundingBoxes) = GraphCanvasUtilsHelper.prepareSearchPrerequisites(
            allNodes = allNodes, relatives = listOfNotNull(sibling),  target = target, ignoreGroups = false, bindToNeighbours = true
        )

        return positionSearch.findSiblingPosition(
            initialPosition = initialPosition,
            initialRadius = initialRadius.y,
            boundingBoxes = boundingBoxes
        )
    }

    /**
     * Offset box handed to move after the content boxes are combined, so a group's rectangle gets
     * padding around its members rather than touching them.
     */
    private val GroupGapBox = Box(-24, -48, 24, 24)
    /**
     * Fold seed with start at Int.MAX_VALUE and end at Int.MIN_VALUE; folding over nothing would
     * leave it inverted, which is why the callers return early on empty input.
     */
    private val InfinityBox = Box(Int.MAX_VALUE, Int.MAX_VALUE, Int.MIN_VALUE, Int.MIN_VALUE)

    /**
     * Single instance shared by both the sibling and the child search.
     */
    private val positionSearch = PositionSearch(24, 48)

    /**
     * Same flow as the sibling search, but it does not bind to neighbours, and the caller decides
     * whether groups are ignored (true by default).
     */
    fun findSatisfiedChildPosition(
        allNodes: Map<NodeId, Node>,
        parents: List<Node> = emptyList(),
        target: Node? = null,
        ignoreGroups: Boolean = true
    ): XYPosition {
        if (allNodes.isEmpty()) return INITIAL_NODE_POSITION

        val (initialPosition, initialRadius, boundingBoxes) = GraphCanvasUtilsHelper.prepareSearchPrerequisites(
            allNodes = allNodes, relatives = parents,  target = target, ignoreGroups = ignoreGroups
        )

        return positionSearch.findChildPosition(
            initialPosition = initialPosition,
            initialRadius = initialRadius.x,
            boundingBoxes = boundingBoxes
        )
    }

    /**
     * Rounds each coordinate to the nearest multiple of 24, with ties going to the even multiple:
     * 35 gives 24, 36 (1.5 steps) gives 48, 60 (2.5 steps) also gives 48, and -36 gives -48.
     */
    fun alignPositionByGrid(position: XYPosition): XYPosition {
        return XYPosition(
            x = (round(position.x.toDouble() / 24) * 24).toInt(),
            y = (round(position.y.toDouble() / 24) * 24).toInt(),
        )
    }

    fun nodesToGroupRect(nodes: List<Node>): Rect {
        // An empty list yields Rect.emptyRect instead of the inverted seed box.
        if (nodes.isEmpty()) return Rect.emptyRect

        val boundingBox = nodes.fold(InfinityBox) { acc, node ->
            acc.getBounds(NodeGeometry.boxOf(node))
        }.move(GroupGapBox)

        return boundingBox.toRect()
    }

    fun groupNodesToRect(graphDeclaration: GraphDeclaration, group: GroupNode): Rect {
        // Resolves each input's nodeId through nodeById, so the rectangle covers the group's
        // declared inputs, not whatever currently sits inside its area.
        return nodesToGroupRect(group.inputNodes.map { graphDeclaration.nodeById(it.nodeId) })
    }

    fun nodesRectsToGroupRect(groupNode: GroupNode, nodesRects: List<Rect>): Rect {
        // The group's current box is always merged into the result, and with no child rectangles
        // it is returned unchanged.
        val groupBox = NodeGeometry.boxOf(groupNode)
        if (nodesRects.isEmpty()) return groupBox.toRect()

        val boundingBox = nodesRects
            .fold(InfinityBox) { acc, nodeRect ->
                acc.getBounds(nodeRect.toBox())
            }.move(GroupGapBox)

        return groupBox.getBounds(boundingBox).toRect()
    }

    /**
     * Plans a single row: every node is placed 72 apart on x at the first node's grid-aligned y,
     * and each is sized as DEFAULT_NODE_SIZE whatever its real size. First node at (50,10) aligns
     * to (48,0), so index 2 lands at (192,0). Nodes are not moved here; the planned positions are
     * returned with the rectangle.
     */
    fun nodesToRecipeRect(initialNodes: List<Node>): Pair<Rect, List<Pair<Node, XYPosition>>> {
        if (initialNodes.isEmpty()) return Rect.emptyRect to emptyList()

        val firstNode = initialNodes.first()
        val firstNodePosition = alignPositionByGrid(XYPosition(firstNode.x, firstNode.y))
        val nodeStepSize = 72
        val nodes = initialNodes.mapIndexed { index, node ->
            node to XYPosition(firstNodePosition.x + nodeStepSize * index, firstNodePosition.y)
        }

        val boundingBox = nodes.fold(InfinityBox) { acc, pair ->
            val position = pair.second
            acc.getBounds(Rect(position.x, position.y, DEFAULT_NODE_SIZE.width, DEFAULT_NODE_SIZE.height).toBox())
        }

        return boundingBox.toRect() to nodes
    }

    fun addNodeToRecipeRect(recipeNode: RecipeNode): Pair<Rect, XYPosition> {
        // The new slot sits 24 to the right of the recipe's right edge at the recipe's y, e.g.
        // x=100 and width=200 give 324; this position is not grid-aligned.
        val nodeX = recipeNode.x + recipeNode.width + 24
        val nodePosition = XYPosition(nodeX, recipeNode.y)
        val nodeBBox = Rect(nodePosition.x, nodePosition.y, DEFAULT_NODE_SIZE.width, DEFAULT_NODE_SIZE.height).toBox()

        val boundingBox = NodeGeometry.boxOf(recipeNode).getBounds(nodeBBox)

        return boundingBox.toRect() to nodePosition
    }

    fun isParentFor(recipeNode: RecipeNode, nodeId: NodeId): Boolean {
        // Membership is decided only by matching nodeId among the recipe's inputs.
        return recipeNode.inputNodes.any { it.nodeId == nodeId }
    }

    fun showNodeTitle(node: Node): Boolean = NodeGeometry.showTitle(node)

    fun sizeOf(node: Node): Size = NodeGeometry.sizeOf(node)

    /**
     * Adds a margin around the node's area: 24 on every side without a title, or 24 north and 48
     * on the other three sides with one. With a null node the default size and no title are used,
     * so position (0,0) yields Box(-24, -24, width+24, height+24).
     */
    fun getNodeBoundingBox(position: XYPosition, node: Node? = null): Box {
        val hasTitle = node?.let { showNodeTitle(it) } ?: false
        var nodeNorthGap = 24
        var nodeEastGap = 24
        var nodeSouthGap = 24
        var nodeWestGap = 24
        if (hasTitle) {
            nodeNorthGap = 24
            nodeEastGap = 48
            nodeSouthGap = 48
            nodeWestGap = 48
        }

        val size = node?.let { sizeOf(it) } ?: DEFAULT_NODE_SIZE
        return Box(
            position.x - nodeWestGap,
            position.y - nodeNorthGap,
            position.x + size.width + nodeEastGap,
            position.y + size.height + nodeSouthGap
        )
    }

    /**
     * Expanding pushes outside nodes away from the grown group. Each node's area relative to the
     * collapsed and expanded boxes decides which axes it moves on; a recorded value marks the axis
     * and offers a candidate distance.
     */
    fun expandNodes(target: GroupNode, nodes: Collection<Node>): LayoutChangeSet {
        val sourceBBox = NodeGeometry.boxOfContainer(target, expanded = false)
        val destBBox = NodeGeometry.boxOfContainer(target, expanded = true)

        val moves = mutableMapOf<Node, Pair<Int?, Int?>>()

        nodes.forEach { node ->
            if (node == target) return@forEach
            if (!node.groupNodeId.isNullOrEmpty()) return@forEach // Skip nodes added to other groups

            val boundingBox = getNodeBoundingBox(XYPosition(node.x, node.y), node)

            // Distance that clears the node's margin box past the expanded box plus 24, e.g. endX
            // 500 and startX 400 give 124.
            val dWidth = destBBox.endX + 24 - boundingBox.startX
            val dHeight = destBBox.endY + 24 - boundingBox.startY

            when (relativePositionOf(XYPosition(node.x, node.y), boundingBox, sourceBBox, destBBox)) {
                RelativePosition.Outside -> null
                // Area1 moves along only one axis, the one needing the shorter push.
                RelativePosition.Area1 -> if (dWidth <= dHeight) dWidth to null else null to dHeight
                RelativePosition.Area2 -> dWidth to null
                RelativePosition.Area3 -> dWidth to dHeight
                RelativePosition.Area4 -> null to dHeight
                // A 0 adds no distance but still marks the axis, so the node shares the common
                // shift on it.
                RelativePosition.Area5 -> 0 to null
                RelativePosition.Area6 -> 0 to 0
                RelativePosition.Area7 -> 0 to 0
                RelativePosition.Area8 -> 0 to 0
                RelativePosition.Area9 -> null to 0
            }?.also {
                moves[node] = it
            }
        }

        // The largest candidate per axis moves every marked node by the same amount, keeping their
        // relative layout; unmarked axes keep their coordinate.
        val maxDw = moves.values.mapNotNull { it.first }.maxOrNull() ?: 0
        val maxDh = moves.values.mapNotNull { it.second }.maxOrNull() ?: 0
        if (maxDw == 0 && maxDh == 0) {
            return LayoutChangeSet()
        }

        return LayoutChangeSet.build {
            moves.forEach { (node, move) ->
                val x = if (move.first != null) node.x + maxDw else node.x
                val y = if (move.second != null) node.y + maxDh else node.y

                if (x == node.x && y == node.y) return@forEach // Skip non-existent moves

                val position = alignPositionByGrid(XYPosition(x, y))
                moveTo(node, position)
            }
        }
    }

    /**
     * Collapsing pulls nodes back toward the smaller group. Moved nodes record their margin-box
     * start per axis, and minDw/minDh track the nearest edge they may reach.
     */
    fun collapseNodes(target: GroupNode, nodes: Collection<Node>): LayoutChangeSet {
        val sourceBBox = NodeGeometry.boxOfContainer(target, expanded = false)
        val destBBox = NodeGeometry.boxOfContainer(target, expanded = true)

        val moves = mutableMapOf<Node, Pair<Int?, Int?>>()

        // Starts 24 past the collapsed box and is raised to the far edge of nodes that stay put on
        // that axis (Areas 2, 4, 5 and 9), so pulled nodes do not land on them.
        var minDw = sourceBBox.endX + 24
        var minDh = sourceBBox.endY + 24
        nodes.forEach { node ->
            if (node == target) return@forEach
            if (!node.groupNodeId.isNullOrEmpty()) return@forEach // Skip nodes added to other groups

            val position = XYPosition(node.x, node.y)
            val boundingBox =  getNodeBoundingBox(position, node)

            when (relativePositionOf(position, boundingBox, sourceBBox, destBBox)) {
                RelativePosition.Outside -> return@forEach

                // Update min Y and X axes to adjust not moved but collapsing nodes before moving
                RelativePosition.Area1 -> {
                    moves[node] = boundingBox.startX to boundingBox.startY
                }
                RelativePosition.Area2 -> {
                    minDh = max(minDh, boundingBox.endY)
                    moves[node] = boundingBox.startX to null
                }
                RelativePosition.Area3 -> {
                    moves[node] = boundingBox.startX to boundingBox.startY
                }
                RelativePosition.Area4 -> {
                    minDw = max(minDw, boundingBox.endX)
                    moves[node] = null to boundingBox.startY
                }
                RelativePosition.Area5 -> {
                    minDh = max(minDh, boundingBox.endY)
                    moves[node] = boundingBox.startX to null
                }
                RelativePosition.Area6,
                RelativePosition.Area7,
                RelativePosition.Area8 -> {
                    moves[node] = boundingBox.startX to boundingBox.startY
                }
                RelativePosition.Area9 -> {
                    minDw = max(minDw, boundingBox.endX)
                    moves[node] = null to boundingBox.startY
                }
            }
        }

        // The shift is the smallest recorded start minus the limit, e.g. start 600 and minDw 324
        // pull marked nodes 276 left; it is null when no node recorded that axis.
        val maxDw = moves.values.mapNotNull { it.first }.minOrNull()?.let { it - minDw }
        val maxDh = moves.values.mapNotNull { it.second }.minOrNull()?.let { it - minDh }
        if (maxDw == null && maxDh == null) {
            return LayoutChangeSet()
        }

        return LayoutChangeSet.build {
            moves.forEach { (node, move) ->
                val x = if (move.first != null && maxDw != null) node.x - maxDw else node.x
                val y = if (move.second != null && maxDh != null) node.y - maxDh else node.y

                if (x == node.x && y == node.y) return@forEach // Skip non-existent moves

                val position = alignPositionByGrid(XYPosition(x, y))
                moveTo(node, position)
            }
        }
    }

    /**
     * A sibling copy is searched next to the original; otherwise the copy is placed as the
     * original's child with groups counted as obstacles.
     */
    fun findCopyPosition(nodes: Map<NodeId, Node>, original: Node, copy: Node, isSibling: Boolean): XYPosition {
        return if (isSibling) {
            findSatisfiedSiblingPosition(nodes, original, copy)
        } else {
            findSatisfiedChildPosition(nodes, listOf(original), copy, ignoreGroups = false)
        }
    }

    /**
     * Any container type other than GroupNode and RecipeNode leaves the changeset untouched.
     */
    fun updateContainer(changeSet: LayoutChangeSet, container: ContainerNode, newNodes: List<Node>, allNodes: Collection<Node>) {
        when (container) {
            is GroupNode -> {
                newNodes.forEach { newNode ->
                    changeSet.addToContainer(newNode, container)
                }
                // The new nodes are appended because their group membership exists only as pending
                // changes, so the groupNodeId filter would miss them.
                val groupNodes = allNodes.filter { it.groupNodeId == container.id } + newNodes
                fitGroupToContent(changeSet, container, groupNodes)
            }
            is RecipeNode -> {
                newNodes.forEach {
                    changeSet.removeFromContainer(it, container)
                }
            }
        }
    }

    /**
     * Child positions come from pending changes when present, else from the node, and are offset
     * by the group's x and y before fitting. This relies on callers recording the children's
     * changes first; the group is then moved and resized to the fitted rectangle.
     */
    private fun fitGroupToContent(changeSet: LayoutChangeSet, group: GroupNode, children: Collection<Node>) {
        val childrenRects = children.map { child ->
            val changes = changeSet[child]
            val position = changes?.position ?: XYPosition(child.x, child.y)
            val size = sizeOf(child)
            Rect(
                x = group.x + position.x,
                y = group.y + position.y,
                width = size.width,
                height = size.height
            )
        }
        val groupRect = nodesRectsToGroupRect(group, childrenRects)
        changeSet.moveTo(group, groupRect.position)
        changeSet.resize(group, groupRect.size)
    }
}
