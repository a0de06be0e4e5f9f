/*
 * Produces a new SubflowNode from a builder seeded with an existing node and carries over the
 * subflowId from its delegated property. The node id and its group and input references are
 * resolved through the NodeIdSupplier passed to newInstance.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.SubflowNode
import ai.garrovio.graph.nodes.introspection.SubflowNodeIntrospection
import ai.garrovio.types.identifiers.FlowId

@ElementBuilderMarker
class SubflowNodeBuilder(
    node: SubflowNode
) : FollowUpNodeBuilder<SubflowNode>(node, SubflowNodeIntrospection) {

    var subflowId by TPropertyDelegate<FlowId>()

    /**
     * subflowId is handed over without going through nodeIdSupplier, and the version is one above
     * the base node's.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): SubflowNode =
        SubflowNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x, y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            subflowId = subflowId
        )

}
