/*
 * Exposes an AddExpressionFieldNode's fields: the four common ones, its input edge and a list of
 * new-column records. properties gathers them, and the factory methods create the node, its
 * builder and its GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.AddExpressionFieldNode
import ai.garrovio.graph.nodes.builders.AddExpressionFieldNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.AddExpressionFieldNodeGPTDescriber
import ai.garrovio.graph.types.NewFieldRecordIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers AddExpressionFieldNode fields with display names; every field added here is listed in properties.
 */
object AddExpressionFieldNodeIntrospection : NodeIntrospectionBase<AddExpressionFieldNode>() {
    override val name = addNameField(AddExpressionFieldNode::name)
    override val x = addXField(AddExpressionFieldNode::x)
    override val y = addYField(AddExpressionFieldNode::y)
    override val groupNodeId = addGroupNodeIdField(AddExpressionFieldNode::groupNodeId)

    /**
     * Registered through addInputNodeField; BaseNode.connect and disconnect write this edge under
     * the name "inputNode".
     */
    val inputNode = addInputNodeField(AddExpressionFieldNode::inputNode)
    /**
     * Each entry is described by NewFieldRecordIntrospection; addControl gives the label for the
     * control that appends an entry.
     */
    val fields = addField(
        AddExpressionFieldNode::fields, ListTypeIntrospection(NewFieldRecordIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns", Property.addControl to "Add column")
    )

    /**
     * Six fields, the common ones first.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, fields
    )

    override fun createNode(nodeId: NodeId) = AddExpressionFieldNode(nodeId)
    override fun createBuilder(value: AddExpressionFieldNode) = AddExpressionFieldNodeBuilder(value)
    override fun createGPTDescriber(value: AddExpressionFieldNode) = AddExpressionFieldNodeGPTDescriber(value)

    /**
     * Built lazily on first access, then reused.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Add column")) }
}
