/*
 * Edits a SortNode and builds its successor. The sort keys live in a delegated orderBy property,
 * and newInstance carries over name, position, group and input while taking the node id from the
 * NodeIdSupplier and raising the version by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.SortNode
import ai.garrovio.graph.nodes.introspection.SortNodeIntrospection
import ai.garrovio.graph.types.FieldToSortBy

@ElementBuilderMarker
class SortNodeBuilder(node: SortNode) : FollowUpNodeBuilder<SortNode>(node, SortNodeIntrospection) {

    var orderBy: List<FieldToSortBy> by TPropertyDelegate()

    override fun newInstance(nodeIdSupplier: NodeIdSupplier): SortNode =
        SortNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            orderBy = orderBy,
        )
}
