/*
 * Describes the window-function node's settings to the graph framework. Besides the shared name,
 * position and group fields from base-class helpers and one input link, it registers five
 * settings. These are a single function invocation, a rows window, a list of sort entries, a list
 * of partition column references and the new column that receives the result. Each is added
 * through addField with the introspection that reads its value and a display name. properties
 * gathers all ten fields, and the factory methods make the node from an id or wrap a node in its
 * builder or describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.nodes.WindowExpressionNode
import ai.garrovio.graph.nodes.builders.WindowExpressionNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.WindowExpressionNodeGPTDescriber
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.RowsWindowIntrospection
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers WindowExpressionNode fields with display names; every field added here is listed in properties.
 */
object WindowExpressionNodeIntrospection : NodeIntrospectionBase<WindowExpressionNode>() {
    override val name = addNameField(WindowExpressionNode::name)
    override val x = addXField(WindowExpressionNode::x)
    override val y = addYField(WindowExpressionNode::y)
    override val groupNodeId = addGroupNodeIdField(WindowExpressionNode::groupNodeId)

    val inputNode = addInputNodeField(WindowExpressionNode::inputNode)
    /**
     * This is a single WindowFunctionInvocation value, not a list, unlike sortBy and partitionBy
     * below.
     */
    val aggregationInvocation = addField(
        WindowExpressionNode::aggregationInvocation, WindowFunctionInvocationIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Function")
    )
    val rowsWindow =
        addField(WindowExpressionNode::rowsWindow, RowsWindowIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Rows window"))
    /**
     * Sort entries are FieldToSortBy values, while partitionBy takes bare column references.
     */
    val sortBy = addField(
        WindowExpressionNode::sortBy, ListTypeIntrospection(FieldToSortByIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Sort by")
    )
    val partitionBy = addField(
        WindowExpressionNode::partitionBy, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Partition by")
    )
    val newColumn =
        addField(WindowExpressionNode::newColumn, NewColumnIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "New column"))

    /**
     * Must stay below all the fields it names, since object members are initialized in declaration
     * order and an earlier list would hold nulls.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, aggregationInvocation, rowsWindow, sortBy, partitionBy, newColumn
    )

    override fun createNode(nodeId: NodeId) = WindowExpressionNode(nodeId)
    override fun createBuilder(value: WindowExpressionNode) = WindowExpressionNodeBuilder(value)
    override fun createGPTDescriber(value: WindowExpressionNode) = WindowExpressionNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Window function")) }
}
