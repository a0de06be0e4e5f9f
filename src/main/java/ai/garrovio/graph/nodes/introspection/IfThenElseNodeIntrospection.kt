/*
 * Describes IfThenElseNode to the graph framework as a single stateless object, so one instance
 * serves every node of this kind. Each property is registered once, built from a property
 * reference, a type introspection and a bag of display settings. The registered fields are then
 * gathered into `properties`. The three create methods hand back a new node for an id, or a
 * builder or describer wrapping an existing node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection
import ai.garrovio.graph.nodes.IfThenElseNode
import ai.garrovio.graph.nodes.builders.IfThenElseNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.IfThenElseNodeGPTDescriber
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.graph.types.filter.ConditionIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers IfThenElseNode fields with display names; every field added here is listed in properties.
 */
object IfThenElseNodeIntrospection : NodeIntrospectionBase<IfThenElseNode>() {
    /**
     * The four shared fields come from base-class helpers and override members that
     * NodeIntrospectionBase declares, so no display bag is written for them here.
     */
    override val name = addNameField(IfThenElseNode::name)
    override val x = addXField(IfThenElseNode::x)
    override val y = addYField(IfThenElseNode::y)
    override val groupNodeId = addGroupNodeIdField(IfThenElseNode::groupNodeId)

    val inputNode = addInputNodeField(IfThenElseNode::inputNode)
    /**
     * Each condition is described by ConditionIntrospection through the list wrapper, so changing
     * how a single condition looks belongs there, not in this object.
     */
    val conditions = addField(
        IfThenElseNode::conditions, ListTypeIntrospection(ConditionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Conditions")
    )
    val defaultResult =
        addField(IfThenElseNode::defaultResult, ValueExpressionIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Else"))
    val newColumn =
        addField(IfThenElseNode::newColumn, NewColumnIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "New column"))

    /**
     * Object initializers run top to bottom, so this list must stay below the fields it names;
     * placed above them, it would capture nulls.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, conditions, defaultResult, newColumn
    )

    override fun createNode(nodeId: NodeId) = IfThenElseNode(nodeId)
    override fun createBuilder(value: IfThenElseNode) = IfThenElseNodeBuilder(value)
    override fun createGPTDescriber(value: IfThenElseNode) = IfThenElseNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "If then else")) }
}
