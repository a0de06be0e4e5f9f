/*
 * Describes the unnest node's settings to the graph framework: one input link, a list of column
 * references to unnest, the unnest kind read through UnnestKindIntrospection, and two lists of
 * new-field records. The shared name, position and group fields come from base-class helpers. Each
 * other field pairs a node property with the introspection that reads its value and a display
 * name. The properties list gathers all nine fields, and the factory methods make the node from an
 * id or wrap an existing node in its builder or describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.UnnestKindIntrospection
import ai.garrovio.graph.nodes.UnnestNode
import ai.garrovio.graph.nodes.builders.UnnestNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.UnnestNodeGPTDescriber
import ai.garrovio.graph.types.InternalNewFieldWithJsonRecordIntrospection
import ai.garrovio.graph.types.NewFieldWithJsonRecordIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers UnnestNode fields with display names; every field added here is listed in properties.
 */
object UnnestNodeIntrospection : NodeIntrospectionBase<UnnestNode>() {
    override val name = addNameField(UnnestNode::name)
    override val x = addXField(UnnestNode::x)
    override val y = addYField(UnnestNode::y)
    override val groupNodeId = addGroupNodeIdField(UnnestNode::groupNodeId)

    val inputNode = addInputNodeField(UnnestNode::inputNode)
    val columnsToProcess = addField(
        UnnestNode::columnsToProcess, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    val unnestKind =
        addField(UnnestNode::unnestKind, UnnestKindIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Unnest as"))
    /**
     * Shown as New columns, this holds NewFieldWithJsonRecord entries, an element type different
     * from the one internalUnnestFields uses below.
     */
    val unnestFields = addField(
        UnnestNode::unnestFields, ListTypeIntrospection(NewFieldWithJsonRecordIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "New columns")
    )
    /**
     * Shown as Available columns and read by InternalNewFieldWithJsonRecordIntrospection, this is
     * kept as a node property separate from unnestFields.
     */
    val internalUnnestFields = addField(
        UnnestNode::internalUnnestFields, ListTypeIntrospection(InternalNewFieldWithJsonRecordIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Available columns")
    )

    /**
     * Must stay below the fields it names, because Kotlin initializes object members in
     * declaration order and an earlier list would hold nulls.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnsToProcess, unnestKind, unnestFields, internalUnnestFields
    )

    override fun createNode(nodeId: NodeId) = UnnestNode(nodeId)
    override fun createBuilder(value: UnnestNode) = UnnestNodeBuilder(value)
    override fun createGPTDescriber(value: UnnestNode) = UnnestNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Unnest")) }
}
