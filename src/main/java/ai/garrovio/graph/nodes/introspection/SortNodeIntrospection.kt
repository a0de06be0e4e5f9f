/*
 * Describes SortNode: one input node and an ordered list of sort fields, each typed by
 * FieldToSortByIntrospection. The fields are created in declaration order when the object is first
 * accessed and listed in `properties`. The create methods make a fresh node from an id or wrap an
 * existing one.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.SortNode
import ai.garrovio.graph.nodes.builders.SortNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.SortNodeGPTDescriber
import ai.garrovio.graph.types.FieldToSortByIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers SortNode fields with display names; every field added here is listed in properties.
 */
object SortNodeIntrospection : NodeIntrospectionBase<SortNode>() {
    override val name = addNameField(SortNode::name)
    override val x = addXField(SortNode::x)
    override val y = addYField(SortNode::y)
    override val groupNodeId = addGroupNodeIdField(SortNode::groupNodeId)

    val inputNode = addInputNodeField(SortNode::inputNode)
    /**
     * The bag holds the label for the add-entry control next to the display name. List order is
     * the order in which sort fields are kept.
     */
    val orderBy = addField(
        SortNode::orderBy, ListTypeIntrospection(FieldToSortByIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Sort by", Property.addControl to "Add column")
    )

    /**
     * Six entries, declared after every field they name so that the object's initialization order
     * fills them first.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, orderBy
    )

    override fun createNode(nodeId: NodeId) = SortNode(nodeId)
    override fun createBuilder(value: SortNode) = SortNodeBuilder(value)
    override fun createGPTDescriber(value: SortNode) = SortNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Sort")) }
}
