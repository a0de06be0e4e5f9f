/*
 * Holds the new field records for an AddExpressionFieldNode and builds the next version of that
 * node from the base element.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.introspection.AddExpressionFieldNodeIntrospection
import ai.garrovio.graph.types.NewFieldRecord

@ElementBuilderMarker
class AddExpressionFieldNodeBuilder(node: AddExpressionFieldNode) :
    FollowUpNodeBuilder<AddExpressionFieldNode>(node, AddExpressionFieldNodeIntrospection) {
    var fields by TPropertyDelegate<List<NewFieldRecord>>()

    /**
     * The node id and group id resolve through the supplier, while the input node goes through
     * getRefNodeRef; fields is passed on as the delegate holds it.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): AddExpressionFieldNode = AddExpressionFieldNode(
        nodeIdSupplier.getNodeId(baseElement),
        baseElement.version + 1,
        name,
        x,
        y,
        nodeIdSupplier.getRefNodeId(groupNodeId),
        nodeIdSupplier.getRefNodeRef(inputNode),
        fields,
    )
}
