/*
 * Describes GroupNode's fields for the graph introspection layer. Each field pairs a property
 * reference with a type introspection and, where needed, a bag of extra metadata such as minimum
 * values or display labels. The properties list sets which fields are exposed and in what order,
 * with the inherited fields first. The factory methods build a new node from an id, or a builder
 * and a GPT describer around an existing node.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.enums.introspection.GroupColorIntrospection
import ai.garrovio.graph.nodes.GroupNode
import ai.garrovio.graph.nodes.builders.GroupNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.GroupNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId
import kotlin.collections.List
import kotlin.collections.listOf
import kotlin.collections.mapOf
import kotlin.getValue
import kotlin.lazy

object GroupNodeIntrospection : NodeIntrospectionBase<GroupNode>() {

    // Inherited fields
    override val name = addNameField(GroupNode::name)
    override val x = addXField(GroupNode::x)
    override val y = addYField(GroupNode::y)
    override val groupNodeId = addGroupNodeIdField(GroupNode::groupNodeId)

    val inputNodes = addInputNodesField(GroupNode::inputNodes)

    /**
     * Records a minimum value of 240 as metadata alongside the width field.
     */
    val width = addField(
        property = GroupNode::width,
        fieldKind = IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Pair(Property.minValue, 240),
        )
    )

    /**
     * Records a minimum value of 48 as metadata for height.
     */
    val height = addField(
        property = GroupNode::height,
        fieldKind = IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Pair(Property.minValue, 48),
        )
    )

    /**
     * Gives this field the display label "Name or description" in place of its property name.
     */
    val description = addField(
        property = GroupNode::description,
        fieldKind = StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(
            Pair(Property.humanName, "Name or description")
        )
    )

    /**
     * Uses the group colour introspection as the field kind and passes no properties bag.
     */
    val backgroundColor = addField(GroupNode::backgroundColor, GroupColorIntrospection)

    val isExpanded = addField(GroupNode::isExpanded, BooleanTypeIntrospection)

    /**
     * A field declared above but left out of this list is not part of properties, and the list
     * order is the order consumers see.
     */
    override val properties: List<PropertyIntrospection<GroupNode, Any>> = listOf(
        name,
        x,
        y,
        groupNodeId,
        inputNodes,

        width,
        height,
        description,
        backgroundColor,
        isExpanded,
    )

    /**
     * Only the id is supplied, so every other field starts at GroupNode's constructor defaults.
     */
    override fun createNode(nodeId: NodeId): GroupNode = GroupNode(nodeId)

    override fun createBuilder(value: GroupNode): GroupNodeBuilder = GroupNodeBuilder(value)

    override fun createGPTDescriber(value: GroupNode): GroupNodeGPTDescriber = GroupNodeGPTDescriber(value)

    /**
     * Built on first access and then reused, labelling the node type "Group".
     */
    override val uiProperties: PropertiesBag by lazy {
        PropertiesBagMap(
            mapOf(Pair(Property.humanName, "Group"))
        )
    }
}
