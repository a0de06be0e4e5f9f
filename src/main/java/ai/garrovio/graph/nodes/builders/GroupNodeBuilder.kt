/*
 * Rebuilds a GroupNode from editable layout, description, colour, expanded state and input
 * references. newInstance maps the node id, the parent group id and each input reference through
 * the NodeIdSupplier, and raises the version by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.nodes.introspection.GroupNodeIntrospection
import ai.garrovio.types.graph.GroupColor

/**
 * Unlike single-input builders here, a group holds its inputs as a list.
 */
@ElementBuilderMarker
class GroupNodeBuilder(node: GroupNode) : FollowUpNodeBuilder<GroupNode>(node, GroupNodeIntrospection) {
    var width by TPropertyDelegate<Int>()
    var height by TPropertyDelegate<Int>()
    var description by TPropertyDelegate<String>()
    var backgroundColor by TPropertyDelegate<GroupColor>()
    var isExpanded by TPropertyDelegate<Boolean>()
    /**
     * newInstance remaps each entry on its own; an empty list gives a group with no inputs.
     */
    var inputNodes by TPropertyDelegate<List<NodeReference>>()

    /**
     * Width, height, description, colour and expanded state are copied as set; a base at version 2
     * yields version 3.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): GroupNode =
        GroupNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNodes = inputNodes.map { nodeIdSupplier.getRefNodeRef(it) },
            width = width,
            height = height,
            description = description,
            backgroundColor = backgroundColor,
            isExpanded = isExpanded
        )
}
