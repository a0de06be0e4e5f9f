/*
 * Builds the next RemoveDuplicatesNode from a base node and the values held on this builder.
 * newInstance raises the version by one, sends the id, group and input links through the
 * NodeIdSupplier, and passes fieldsToCheck on unchanged.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.RemoveDuplicatesNode
import ai.garrovio.graph.nodes.introspection.RemoveDuplicatesNodeIntrospection

@ElementBuilderMarker
public class RemoveDuplicatesNodeBuilder(node: RemoveDuplicatesNode) :
    FollowUpNodeBuilder<RemoveDuplicatesNode>(node, RemoveDuplicatesNodeIntrospection) {

    /**
     * Column references are handed to the new node as they stand; unlike the input links, the
     * supplier does not remap them.
     */
    public var fieldsToCheck: List<ColumnReferenceExpression> by TPropertyDelegate()

    public override fun newInstance(nodeIdSupplier: NodeIdSupplier): RemoveDuplicatesNode {
        return RemoveDuplicatesNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            fieldsToCheck = fieldsToCheck,
        )
    }
}
