/*
 * Builds an updated UnpivotNode from an existing one. The four unpivot settings are read and
 * written through delegated properties backed by UnpivotNodeIntrospection. newInstance assembles a
 * new node from those settings plus the inherited name, position, group and input. Node ids and
 * references are resolved through the given NodeIdSupplier, and the version is raised by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.UnpivotNode
import ai.garrovio.graph.nodes.introspection.UnpivotNodeIntrospection

@ElementBuilderMarker
class UnpivotNodeBuilder(node: UnpivotNode) : FollowUpNodeBuilder<UnpivotNode>(node, UnpivotNodeIntrospection) {

    var columnsToBecomeRows: List<ColumnReferenceExpression> by TPropertyDelegate()
    var keyColumnName: String by TPropertyDelegate()
    var valueColumnName: String by TPropertyDelegate()
    var keepAllColumns: Boolean by TPropertyDelegate()

    /**
     * The version comes from the base node, so a base node at version 3 yields a node at version
     * 4, whatever was edited.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): UnpivotNode {
        return UnpivotNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            columnsToBecomeRows = columnsToBecomeRows,
            keyColumnName = keyColumnName,
            valueColumnName = valueColumnName,
            keepAllColumns = keepAllColumns
        )
    }
}
