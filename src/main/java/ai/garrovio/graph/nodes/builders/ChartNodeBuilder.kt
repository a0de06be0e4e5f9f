/*
 * Turns edits to an existing ChartNode into a new ChartNode. The builder is created from a base
 * node and hands it, with ChartNodeIntrospection, to FollowUpNodeBuilder. Every chart setting is a
 * property backed by TPropertyDelegate, so reads and writes go through that delegate. newInstance
 * gathers those values with the inherited name, position, group and input, maps the ids through
 * the given NodeIdSupplier and raises the version by one, building a fresh node rather than
 * altering the base.
 */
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
     * newInstance hands this list to the new node as it is, and no copy of the list is made in
     * this class.
     */
    var aggregations by TPropertyDelegate<List<ChartAggregation>>()
    var categories by TPropertyDelegate<ColumnReferenceExpression>()
    var orderBy by TPropertyDelegate<FieldToSortBy>()
    var chartType by TPropertyDelegate<ChartType>()
    var ready by TPropertyDelegate<Boolean>()
    var doGroupBy by TPropertyDelegate<Boolean>()
    var showLabels by TPropertyDelegate<Boolean>()
    var showLegend by TPropertyDelegate<Boolean>()
    /**
     * The three title strings below are passed one for one to the ChartNode parameters of the same
     * name, and this class applies no defaults or checks to them.
     */
    var customTitle by TPropertyDelegate<String>()
    var customXTitle by TPropertyDelegate<String>()
    var customYTitle by TPropertyDelegate<String>()
    var xLabelsDirection by TPropertyDelegate<ChartLabelsDirection>()

    /**
     * Builds a new ChartNode from the builder's current values. Its version is one above the base
     * node's, so a base at version 3 yields version 4.
     * The node, group and input ids are taken from nodeIdSupplier.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) =
        ChartNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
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
