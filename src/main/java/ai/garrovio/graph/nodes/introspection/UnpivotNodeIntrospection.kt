/*
 * Describes the unpivot node's settings to the graph framework. These are the input link, the list
 * of column references that become rows, the names of the key and value columns as plain strings,
 * and a keep-all-columns flag. The shared name, position and group fields come from base-class
 * helpers, and addField pairs every other node property with the introspection that reads it and a
 * display name. properties gathers all nine fields in one list, and the factory methods make the
 * node from an id or wrap a node in its builder or describer.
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
import ai.garrovio.graph.nodes.UnpivotNode
import ai.garrovio.graph.nodes.builders.UnpivotNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.UnpivotNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers UnpivotNode fields with display names; every field added here is listed in properties.
 */
object UnpivotNodeIntrospection : NodeIntrospectionBase<UnpivotNode>() {
    override val name = addNameField(UnpivotNode::name)
    override val x = addXField(UnpivotNode::x)
    override val y = addYField(UnpivotNode::y)
    override val groupNodeId = addGroupNodeIdField(UnpivotNode::groupNodeId)

    val inputNode = addInputNodeField(UnpivotNode::inputNode)
    val columnsToBecomeRows = addField(
        UnpivotNode::columnsToBecomeRows, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns to become rows")
    )
    /**
     * The key and value column names are free text read by StringTypeIntrospection, not column
     * references like columnsToBecomeRows.
     */
    val keyColumnName =
        addField(UnpivotNode::keyColumnName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Key column name"))
    val valueColumnName =
        addField(UnpivotNode::valueColumnName, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Value column name"))
    val keepAllColumns =
        addField(UnpivotNode::keepAllColumns, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Keep all columns"))

    /**
     * Declared after every field it names: object members initialize in order, so an earlier
     * position would capture nulls.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnsToBecomeRows, keyColumnName, valueColumnName, keepAllColumns
    )

    override fun createNode(nodeId: NodeId) = UnpivotNode(nodeId)
    override fun createBuilder(value: UnpivotNode) = UnpivotNodeBuilder(value)
    override fun createGPTDescriber(value: UnpivotNode) = UnpivotNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Unpivot")) }
}
