/*
 * Describes NestNode: one input node, a list of column references to nest, an enum-typed kind, and
 * the new column that receives the result. The fields are registered in declaration order when the
 * object is first accessed and collected into `properties`. The create methods supply a new node
 * for an id, or a builder or describer around an existing node. NewColumnIntrospection is shared
 * with IfThenElseNodeIntrospection, so both nodes describe their output column the same way.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.NestKindIntrospection
import ai.garrovio.graph.nodes.NestNode
import ai.garrovio.graph.nodes.builders.NestNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.NestNodeGPTDescriber
import ai.garrovio.graph.types.NewColumnIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers NestNode fields with display names; every field added here is listed in properties.
 */
object NestNodeIntrospection : NodeIntrospectionBase<NestNode>() {
    override val name = addNameField(NestNode::name)
    override val x = addXField(NestNode::x)
    override val y = addYField(NestNode::y)
    override val groupNodeId = addGroupNodeIdField(NestNode::groupNodeId)

    val inputNode = addInputNodeField(NestNode::inputNode)
    /**
     * Each entry is typed by ColumnReferenceExpressionIntrospection, the same element type
     * RemoveDuplicatesNodeIntrospection and ReplaceNodeIntrospection use for their column lists.
     */
    val fieldsToNest = addField(
        NestNode::fieldsToNest, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns to nest")
    )
    /**
     * The allowed choices come from NestKindIntrospection, not from this object.
     */
    val kind = addField(NestNode::kind, NestKindIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Nest as"))
    val newColumn =
        addField(NestNode::newColumn, NewColumnIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "New column"))

    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, fieldsToNest, kind, newColumn
    )

    override fun createNode(nodeId: NodeId) = NestNode(nodeId)
    override fun createBuilder(value: NestNode) = NestNodeBuilder(value)
    override fun createGPTDescriber(value: NestNode) = NestNodeGPTDescriber(value)

    /**
     * Built lazily on first access and then reused, so it holds a single display name for the node
     * type.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Nest")) }
}
