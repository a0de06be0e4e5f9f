/*
 * Describes the chart node type to the graph framework as one singleton. Each val pairs a
 * ChartNode property reference with a type introspection and a bag of display properties, and the
 * properties list gathers those vals. Three factory methods return a fresh node, a builder or a
 * GPT describer for a node. Kotlin runs the object's initializers top to bottom on first access,
 * so every field exists before properties is built, and uiProperties is computed only when it is
 * first read.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.ChartLabelsDirectionIntrospection
import ai.garrovio.graph.enums.introspection.ChartTypeIntrospection
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.builders.ChartNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.ChartNodeGPTDescriber
import ai.garrovio.graph.types.ChartAggregationIntrospection
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers ChartNode fields with display names; every field added here is listed in properties.
 */
object ChartNodeIntrospection : NodeIntrospectionBase<ChartNode>() {
    /**
     * The four shared fields come from base-class helpers rather than addField and override
     * members declared in NodeIntrospectionBase. Every node object in this package opens its
     * properties list with them in this same order.
     */
    override val name = addNameField(ChartNode::name)
    override val x = addXField(ChartNode::x)
    override val y = addYField(ChartNode::y)
    override val groupNodeId = addGroupNodeIdField(ChartNode::groupNodeId)

    val inputNode = addInputNodeField(ChartNode::inputNode)
    /**
     * This field holds a list: ListTypeIntrospection wraps the per-element
     * ChartAggregationIntrospection. Besides humanName, its bag carries an addControl label for
     * the control that appends an element, as GroupByNode's two list fields do.
     */
    val aggregations = addField(
        ChartNode::aggregations, ListTypeIntrospection(ChartAggregationIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Values", Property.addControl to "Add value")
    )
    val categories =
        addField(ChartNode::categories, ColumnReferenceExpressionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Categories"))
    val orderBy =
        addField(ChartNode::orderBy, FieldToSortByIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Sort by"))
    val chartType =
        addField(ChartNode::chartType, ChartTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Chart type"))
    val ready =
        addField(ChartNode::ready, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Ready"))
    val doGroupBy =
        addField(ChartNode::doGroupBy, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Group categories"))
    val showLabels =
        addField(ChartNode::showLabels, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Show labels"))
    val showLegend =
        addField(ChartNode::showLegend, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Show legend"))
    val customTitle =
        addField(ChartNode::customTitle, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Title"))
    val customXTitle =
        addField(ChartNode::customXTitle, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "X axis title"))
    val customYTitle =
        addField(ChartNode::customYTitle, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Y axis title"))
    val xLabelsDirection = addField(
        ChartNode::xLabelsDirection, ChartLabelsDirectionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "X labels direction")
    )

    /**
     * This list must stay below every val it names. Kotlin runs object initializers in declaration
     * order, so a val that is not yet assigned would be read as null on the JVM. It holds
     * seventeen entries: the shared fields, inputNode, then the node fields in declaration order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, aggregations, categories, orderBy, chartType, ready, doGroupBy,
        showLabels, showLegend, customTitle, customXTitle, customYTitle, xLabelsDirection
    )

    /**
     * Returns an empty ChartNode with the given id; the next two wrap an existing node in a new
     * builder or GPT describer instance on each call.
     */
    override fun createNode(nodeId: NodeId) = ChartNode(nodeId)
    override fun createBuilder(value: ChartNode) = ChartNodeBuilder(value)
    override fun createGPTDescriber(value: ChartNode) = ChartNodeGPTDescriber(value)

    /**
     * The lazy delegate builds this bag once, on first read, and in Kotlin's default synchronized
     * mode only one thread builds it. It labels the node type as a whole and uses the mapOf form
     * of PropertiesBagMap rather than pairs.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Chart")) }
}
