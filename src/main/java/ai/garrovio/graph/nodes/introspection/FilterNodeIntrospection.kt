/*
 * Describes the filter node type with the shared fields, an input node, a condition described by
 * FilterIntrospection and a mode from an enum introspection. The properties list gathers them
 * after initialization, and the factories return a new node, builder and GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.enums.introspection.FilterModeIntrospection
import ai.garrovio.graph.nodes.FilterNode
import ai.garrovio.graph.nodes.builders.FilterNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.FilterNodeGPTDescriber
import ai.garrovio.graph.types.filter.FilterIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers FilterNode fields with display names; every field added here is listed in properties.
 */
object FilterNodeIntrospection : NodeIntrospectionBase<FilterNode>() {
    override val name = addNameField(FilterNode::name)
    override val x = addXField(FilterNode::x)
    override val y = addYField(FilterNode::y)
    override val groupNodeId = addGroupNodeIdField(FilterNode::groupNodeId)

    val inputNode = addInputNodeField(FilterNode::inputNode)
    /**
     * The label "Condition" matches DestinationNode's filter field, but the type introspection
     * differs.
     */
    val filter =
        addField(FilterNode::filter, FilterIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Condition"))
    val mode = addField(FilterNode::mode, FilterModeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Mode"))

    /**
     * Seven entries, placed after the vals they reference because object vals initialize in
     * declaration order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, filter, mode
    )

    override fun createNode(nodeId: NodeId) = FilterNode(nodeId)
    override fun createBuilder(value: FilterNode) = FilterNodeBuilder(value)
    override fun createGPTDescriber(value: FilterNode) = FilterNodeGPTDescriber(value)

    /**
     * The lazy delegate computes the node-type label on first access.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Filter")) }
}
