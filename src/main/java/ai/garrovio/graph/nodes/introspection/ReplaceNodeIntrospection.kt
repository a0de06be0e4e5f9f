/*
 * Describes ReplaceNode: one input node, the columns to process, a find pattern, a replacement
 * string, and two boolean switches for case and match count. Every node-specific field carries
 * only a display name, so none of them is grouped. The object is initialized once, in declaration
 * order, and the create methods produce a new node or a builder or describer for an existing one.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.nodes.ReplaceNode
import ai.garrovio.graph.nodes.builders.ReplaceNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.ReplaceNodeGPTDescriber
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers ReplaceNode fields with display names; every field added here is listed in properties.
 */
object ReplaceNodeIntrospection : NodeIntrospectionBase<ReplaceNode>() {
    override val name = addNameField(ReplaceNode::name)
    override val x = addXField(ReplaceNode::x)
    override val y = addYField(ReplaceNode::y)
    override val groupNodeId = addGroupNodeIdField(ReplaceNode::groupNodeId)

    val inputNode = addInputNodeField(ReplaceNode::inputNode)
    val columnsToProcess = addField(
        ReplaceNode::columnsToProcess, ListTypeIntrospection(ColumnReferenceExpressionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    /**
     * The find value uses PatternTypeIntrospection while the replacement below is a plain
     * StringTypeIntrospection, so the two sides of a replacement are typed differently.
     */
    val pattern =
        addField(ReplaceNode::pattern, PatternTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Find"))
    val replacement =
        addField(ReplaceNode::replacement, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Replace with"))
    /**
     * Two independent booleans: one for case handling and one for how many matches to replace.
     * Each is a separate field, so any combination of the two can be stored.
     */
    val ignoreCase =
        addField(ReplaceNode::ignoreCase, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Ignore case"))
    val allMatches =
        addField(ReplaceNode::allMatches, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "All matches"))

    /**
     * Ten entries in declaration order: the four shared fields, the input, and the five replace
     * settings.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnsToProcess, pattern, replacement, ignoreCase, allMatches
    )

    override fun createNode(nodeId: NodeId) = ReplaceNode(nodeId)
    override fun createBuilder(value: ReplaceNode) = ReplaceNodeBuilder(value)
    override fun createGPTDescriber(value: ReplaceNode) = ReplaceNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Replace")) }
}
