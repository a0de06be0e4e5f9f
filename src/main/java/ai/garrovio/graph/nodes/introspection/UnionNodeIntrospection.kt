/*
 * Describes the union node's settings to the graph framework. Unlike the single-input nodes, it
 * links to several upstream nodes through a list of node references, and it keeps the united
 * columns as a list of entries read by UnitedColumnIntrospection. The shared name, position and
 * group fields come from base-class helpers, and properties gathers every registered field. The
 * factory methods turn a node id or a node value into the node, its builder or its describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.graph.nodes.UnionNode
import ai.garrovio.graph.nodes.builders.UnionNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.UnionNodeGPTDescriber
import ai.garrovio.graph.types.UnitedColumnIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers UnionNode fields with display names; every field added here is listed in properties.
 */
object UnionNodeIntrospection : NodeIntrospectionBase<UnionNode>() {
    override val name = addNameField(UnionNode::name)
    override val x = addXField(UnionNode::x)
    override val y = addYField(UnionNode::y)
    override val groupNodeId = addGroupNodeIdField(UnionNode::groupNodeId)

    /**
     * The input list is the only field here whose property bag carries minValue 2 and maxValue 13
     * beside its display name.
     */
    val inputNodes = addField(
        UnionNode::inputNodes, ListTypeIntrospection(NodeReferenceIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Input nodes", Property.minValue to 2, Property.maxValue to 13)
    )
    val unitedColumns = addField(
        UnionNode::unitedColumns, ListTypeIntrospection(UnitedColumnIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )

    /**
     * Declared after the fields it names, since object members initialize in declaration order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNodes, unitedColumns
    )

    override fun createNode(nodeId: NodeId) = UnionNode(nodeId)
    override fun createBuilder(value: UnionNode) = UnionNodeBuilder(value)
    override fun createGPTDescriber(value: UnionNode) = UnionNodeGPTDescriber(value)

    /**
     * Built on first read by lazy and then reused; it holds only the display name of the node
     * kind.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Union")) }
}
