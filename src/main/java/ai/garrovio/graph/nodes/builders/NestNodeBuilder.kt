/*
 * Rebuilds a NestNode from a builder over an existing node. The columns to nest, the nest kind and
 * the new column definition carry over unchanged. The id, group and input references go through
 * the NodeIdSupplier.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.NestKind
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.NestNode
import ai.garrovio.graph.nodes.introspection.NestNodeIntrospection
import ai.garrovio.graph.types.NewColumn

@ElementBuilderMarker
class NestNodeBuilder(node: NestNode) : FollowUpNodeBuilder<NestNode>(
    baseElement = node, propertiesDescriptor = NestNodeIntrospection
) {
    /**
     * These column references pass to the new node untouched and, unlike inputNode, are not
     * resolved through the supplier.
     */
    var fieldsToNest: List<ColumnReferenceExpression> by TPropertyDelegate()
    var kind: NestKind by TPropertyDelegate()
    var newColumn: NewColumn by TPropertyDelegate()

    /**
     * The version follows the same rule of one more than the base, so 0 becomes 1.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): NestNode = NestNode(
        id = nodeIdSupplier.getNodeId(baseElement),
        version =
            baseElement.version + 1,
        name = this.name,
        x = this.x,
        y = this.y,
        groupNodeId = nodeIdSupplier.getRefNodeId(this.groupNodeId),
        inputNode = nodeIdSupplier.getRefNodeRef(this.inputNode),
        // Propres au NestNode :
        fieldsToNest = fieldsToNest,
        kind = kind,
        newColumn = newColumn,
    )
}
