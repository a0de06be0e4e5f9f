package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.ChartLabelsDirection
import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.introspection.ChartNodeIntrospection
import ai.garrovio.graph.types.ChartAggregation
import ai.garrovio.graph.types.FieldToSortBy

@ElementBuilderMarker
class ChartNodeBuilder(
    node: ChartNode,
) : FollowUpNodeBuilder<ChartNode>(
    node,
    ChartNodeIntrospection,
) {
    /**
     * Each property's type argument matches the ChartNode constructor argument of the same name. A
     * property added here reaches the built node only if newInstance also passes it.
     */
    var aggregations by TPropertyDelegate<ChartNodeIntrospection, ChartNode, List<ChartAggregation>>()
    var categories by TPropertyDelegate<ChartNodeIntrospection, ChartNode, ColumnReferenceExpression>()
    var orderBy by TPropertyDelegate<ChartNodeIntrospection, ChartNode, FieldToSortBy>()
    var chartType by TPropertyDelegate<ChartNodeIntrospection, ChartNode, ChartType>()
    var ready by TPropertyDelegate<ChartNodeIntrospection, ChartNode, Boolean>()
    var doGroupBy by TPropertyDelegate<ChartNodeIntrospection, ChartNode, Boolean>()
    var showLabels by TPropertyDelegate<ChartNodeIntrospection, ChartNode, Boolean>()
    var showLegend by TPropertyDelegate<ChartNodeIntrospection, ChartNode, Boolean>()
    var customTitle by TPropertyDelegate<ChartNodeIntrospection, ChartNode, String>()
    var customXTitle by TPropertyDelegate<ChartNodeIntrospection, ChartNode, String>()
    var customYTitle by TPropertyDelegate<ChartNodeIntrospection, ChartNode, String>()
    var xLabelsDirection by TPropertyDelegate<ChartNodeIntrospection, ChartNode, ChartLabelsDirection>()

    /**
     * Builds a new ChartNode from the builder's current values. Its version is one above the base
     * node's, so a base at version 3 yields version 4. The cast throws ClassCastException if
     * baseElement is not a ChartNode. The node, group and input ids are taken from nodeIdSupplier.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) =
        ChartNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = (baseElement as ChartNode).version + 1,
            name = name,
            x = x,
            y = y,
            groupId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            aggregations = aggregations,
            categories = categories,
            orderBy = orderBy,
            chartType = chartType,
            ready = ready,
            doGroupBy = doGroupBy,
            showLabels = showLabels,
            showLegend = showLegend,
            customTitle = customTitle,
            customXTitle = customXTitle,
            customYTitle = customYTitle,
            xLabelsDirection = xLabelsDirection,
        )
}
