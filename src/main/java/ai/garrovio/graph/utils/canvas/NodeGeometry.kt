/*
 * Computes canvas size, bounding box and title visibility for graph nodes by branching on node
 * subtype. Notes get 24 by 16 padding, expanded containers use their stored width and height,
 * collapsed groups and recipes use fixed sizes, and other nodes use DEFAULT_NODE_SIZE.
 */
package ai.garrovio.graph.utils.canvas

import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.nodes.DestinationNode
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.nodes.NotesNode
import ai.garrovio.graph.nodes.RecipeNode
import ai.garrovio.graph.nodes.SourceNode
import ai.garrovio.graph.nodes.base.ContainerNode
import ai.garrovio.tools.canvas.Box
import ai.garrovio.tools.canvas.DEFAULT_NODE_SIZE
import ai.garrovio.tools.canvas.Size

object NodeGeometry {

    /**
     * A collapsed recipe shows its title only when its description differs from the placeholder UI
     * property; an expanded recipe never does.
     */
    fun showTitle(node: Node): Boolean = when (node) {
        is SourceNode -> true
        is DestinationNode -> true
        is RecipeNode -> if (node.isExpanded) false else node.description != node.introspectionDescriptor.uiProperties[Property.placeholder]
        else -> node.name.isNotEmpty()
    }

    /**
     * A null node yields DEFAULT_NODE_SIZE, and a 200x100 note yields 224x116.
     */
    fun sizeOf(node: Node? = null): Size = when (node) {
        is ContainerNode -> if (node.isExpanded) Size(node.width, node.height) else when (node) {
            is GroupNode -> Size(120, 48)
            is RecipeNode -> Size(96, 48)
            else -> throw IllegalArgumentException("Unknown container node type")
        }
        is NotesNode -> Size(node.width + 24, node.height + 16)
        else -> DEFAULT_NODE_SIZE
    }

    /**
     * Containers use their stored width and height here even when collapsed.
     */
    fun boxOf(node: Node): Box = when (node) {
        is NotesNode -> Box(
            node.x,
            node.y,
            node.x + node.width + 24,
            node.y + node.height + 16
        )
        is ContainerNode -> Box(node.x, node.y, node.x + node.width, node.y + node.height)
        else -> Box(node.x, node.y, node.x + DEFAULT_NODE_SIZE.width, node.y + DEFAULT_NODE_SIZE.height)
    }

    /**
     * When given, expanded overrides node.isExpanded; for example, a collapsed group at (10, 20)
     * gives Box(10, 20, 130, 68).
     */
    fun boxOfContainer(node: ContainerNode, expanded: Boolean? = null): Box = (if (expanded ?: node.isExpanded) Size(node.width, node.height) else when (node) {
        is GroupNode -> Size(120, 48)
        is RecipeNode -> Size(96, 48)
        else -> throw IllegalArgumentException("Node isn't container")
    }).let { (width, height) ->
        Box(node.x, node.y, node.x + width, node.y + height)
    }
}
