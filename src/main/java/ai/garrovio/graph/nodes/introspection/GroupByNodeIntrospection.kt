/*
 * Describes the group-by node type. After the shared fields and the input node, it binds two list
 * fields, the columns to group by and the aggregation expressions, each with an addControl label
 * for appending elements. The properties list collects them after initialization, and the
 * factories build a node, builder and GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.nodes.builders.GroupByNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.GroupByNodeGPTDescriber
import ai.garrovio.graph.types.AggregationExpressionIntrospection
import ai.garrovio.graph.types.FieldToGroupByIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers GroupByNode fields with display names; every field added here is listed in properties.
 */
object GroupByNodeIntrospection : NodeIntrospectionBase<GroupByNode>() {
    override val name = addNameField(GroupByNode::name)
    override val x = addXField(GroupByNode::x)
    override val y = addYField(GroupByNode::y)
    override val groupNodeId = addGroupNodeIdField(GroupByNode::groupNodeId)

    val inputNode = addInputNodeField(GroupByNode::inputNode)
    /**
     * ListTypeIntrospection wraps FieldToGroupByIntrospection for each element, and addControl
     * gives the label for appending one.
     */
    val groupBy = addField(
        GroupByNode::groupBy, ListTypeIntrospection(FieldToGroupByIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Group by", Property.addControl to "Add column")
    )
    /**
     * Each element is an AggregationExpressionIntrospection value, with its own add label.
     */
    val aggregationColumns = addField(
        GroupByNode::aggregationColumns, ListTypeIntrospection(AggregationExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Aggregations", Property.addControl to "Add aggregation")
    )

    /**
     * Seven entries: the shared fields, inputNode, groupBy and aggregationColumns. The list must
     * stay below them for initialization order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, groupBy, aggregationColumns
    )

    override fun createNode(nodeId: NodeId) = GroupByNode(nodeId)
    override fun createBuilder(value: GroupByNode) = GroupByNodeBuilder(value)
    override fun createGPTDescriber(value: GroupByNode) = GroupByNodeGPTDescriber(value)

    /**
     * This node-type label is the same text as the groupBy field's humanName; it is built lazily
     * on first read.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Group by")) }
}
