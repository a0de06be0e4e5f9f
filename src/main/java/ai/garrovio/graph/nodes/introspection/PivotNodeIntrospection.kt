/*
 * Describes PivotNode: a single input, one column whose values become new columns, a list of
 * group-by fields, a list of aggregations and an enum-typed pivot kind. Each field is registered
 * with a display name on the object's first use. They are gathered into `properties` after the
 * four shared fields and the input. The create methods return a new node for an id, or a builder
 * or describer for a given node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.enums.introspection.PivotKindIntrospection
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.graph.nodes.builders.PivotNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.PivotNodeGPTDescriber
import ai.garrovio.graph.types.AggregationTypeIntrospection
import ai.garrovio.graph.types.ColumnValuesIntrospection
import ai.garrovio.graph.types.FieldToGroupByIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers PivotNode fields with display names; every field added here is listed in properties.
 */
object PivotNodeIntrospection : NodeIntrospectionBase<PivotNode>() {
    override val name = addNameField(PivotNode::name)
    override val x = addXField(PivotNode::x)
    override val y = addYField(PivotNode::y)
    override val groupNodeId = addGroupNodeIdField(PivotNode::groupNodeId)

    val inputNode = addInputNodeField(PivotNode::inputNode)
    /**
     * A single ColumnValuesIntrospection value rather than a list, so exactly one source column is
     * described here.
     */
    val valuesAsColumns =
        addField(PivotNode::valuesAsColumns, ColumnValuesIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Values as columns"))
    /**
     * Group-by fields and aggregations are separate lists with their own element introspections,
     * so their order and contents are configured independently.
     */
    val groupBy = addField(
        PivotNode::groupBy, ListTypeIntrospection(FieldToGroupByIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Group by")
    )
    val aggregations = addField(
        PivotNode::aggregations, ListTypeIntrospection(AggregationTypeIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Aggregations")
    )
    /**
     * The choices come from PivotKindIntrospection.
     */
    val kind =
        addField(PivotNode::kind, PivotKindIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Pivot kind"))

    /**
     * Nine entries in declaration order, declared after the fields so the object's top-to-bottom
     * initialization has already filled them.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, valuesAsColumns, groupBy, aggregations, kind
    )

    override fun createNode(nodeId: NodeId) = PivotNode(nodeId)
    override fun createBuilder(value: PivotNode) = PivotNodeBuilder(value)
    override fun createGPTDescriber(value: PivotNode) = PivotNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Pivot")) }
}
