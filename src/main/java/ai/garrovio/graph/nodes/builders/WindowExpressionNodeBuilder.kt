/*
 * Edits a WindowExpressionNode whose window settings are delegated properties. The two inline
 * helpers let callers edit the nested function invocation or rows window with that type's own
 * builder. Each builder is seeded from the current value, and its result is written back once the
 * block finishes. newInstance then copies every setting into a new node, resolving ids and
 * references through the NodeIdSupplier and raising the version by one.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.graph.nodes.introspection.WindowExpressionNodeIntrospection
import ai.garrovio.graph.types.FieldToSortBy
import ai.garrovio.graph.types.NewColumn
import ai.garrovio.graph.types.RowsWindow
import ai.garrovio.graph.types.RowsWindowBuilder
import ai.garrovio.graph.types.WindowFunctionInvocation

@ElementBuilderMarker
class WindowExpressionNodeBuilder(node: WindowExpressionNode) :
    FollowUpNodeBuilder<WindowExpressionNode>(node, WindowExpressionNodeIntrospection) {

    var aggregationInvocation: WindowFunctionInvocation by TPropertyDelegate()
    var rowsWindow: RowsWindow by TPropertyDelegate()
    var sortBy: List<FieldToSortBy> by TPropertyDelegate()
    var partitionBy: List<ColumnReferenceExpression> by TPropertyDelegate()
    var newColumn: NewColumn by TPropertyDelegate()

    /**
     * The current aggregationInvocation is read to seed the builder, so it must already hold a
     * value. The property is replaced only after body has run, with whatever build returns.
     */
    inline fun buildAggregationInvocation(body: WindowFunctionInvocationBuilder.() -> Unit) {
        val builder = WindowFunctionInvocationBuilder(aggregationInvocation)
        builder.body()
        this.aggregationInvocation = builder.build()
    }

    inline fun buildRowsWindow(body: RowsWindowBuilder.() -> Unit) {
        val builder = RowsWindowBuilder(rowsWindow)
        builder.body()
        this.rowsWindow = builder.build()
    }

    /**
     * groupNodeId and inputNode are passed through the supplier rather than copied as stored,
     * unlike the window settings, which are passed as they are.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier): WindowExpressionNode {
        return WindowExpressionNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            aggregationInvocation = aggregationInvocation,
            rowsWindow = rowsWindow,
            sortBy = sortBy,
            partitionBy = partitionBy,
            newColumn = newColumn
        )
    }
}
