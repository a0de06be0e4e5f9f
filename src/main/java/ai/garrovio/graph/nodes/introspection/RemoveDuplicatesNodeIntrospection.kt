/*
 * Describes RemoveDuplicatesNode: one input node and the list of columns whose values decide which
 * rows count as duplicates. The fields are registered once, in declaration order, when this
 * singleton is first used, and then listed in `properties`. The create methods build a node from
 * an id or wrap an existing node for building and describing.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.nodes.RemoveDuplicatesNode
import ai.garrovio.graph.nodes.builders.RemoveDuplicatesNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.RemoveDuplicatesNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers RemoveDuplicatesNode fields with display names; every field added here is listed in properties.
 */
object RemoveDuplicatesNodeIntrospection : NodeIntrospectionBase<RemoveDuplicatesNode>() {
    override val name = addNameField(RemoveDuplicatesNode::name)
    override val x = addXField(RemoveDuplicatesNode::x)
    override val y = addYField(RemoveDuplicatesNode::y)
    override val groupNodeId = addGroupNodeIdField(RemoveDuplicatesNode::groupNodeId)

    val inputNode = addInputNodeField(RemoveDuplicatesNode::inputNode)
    /**
     * Each entry is a ColumnReferenceExpressionIntrospection, so the list holds references to
     * input columns rather than column names typed as plain strings.
     */
    val fieldsToCheck = addField(
        RemoveDuplicatesNode::fieldsToCheck, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns to check")
    )

    /**
     * Six entries: the four shared fields, the input, and the column list. The list must stay
     * after the field declarations so none of its references is null.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, fieldsToCheck
    )

    override fun createNode(nodeId: NodeId) = RemoveDuplicatesNode(nodeId)
    override fun createBuilder(value: RemoveDuplicatesNode) = RemoveDuplicatesNodeBuilder(value)
    override fun createGPTDescriber(value: RemoveDuplicatesNode) = RemoveDuplicatesNodeGPTDescriber(value)

    /**
     * Computed lazily on first read and reused afterwards.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Remove duplicates")) }
}
