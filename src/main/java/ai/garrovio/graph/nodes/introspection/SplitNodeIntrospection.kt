/*
 * Describes the split node's editable settings to the graph framework and says how to make, build
 * and describe a node of that kind. The shared name, position and group fields come from
 * base-class helpers, and the input link comes from addInputNodeField. The split settings come
 * from addField, each paired with the type introspection that reads its value and a human-readable
 * name. The properties list gathers all of them, and the three factory methods hand a node id or
 * an existing node to the matching node, builder or describer class.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.graph.nodes.SplitNode
import ai.garrovio.graph.nodes.builders.SplitNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.SplitNodeGPTDescriber
import ai.garrovio.graph.types.ColumnToDivideIntrospection
import ai.garrovio.graph.types.PatternTypeIntrospection
import ai.garrovio.graph.types.SplitOutputColumnsSpecsTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers SplitNode fields with display names; every field added here is listed in properties.
 */
object SplitNodeIntrospection : NodeIntrospectionBase<SplitNode>() {
    override val name = addNameField(SplitNode::name)
    override val x = addXField(SplitNode::x)
    override val y = addYField(SplitNode::y)
    override val groupNodeId = addGroupNodeIdField(SplitNode::groupNodeId)

    val inputNode = addInputNodeField(SplitNode::inputNode)
    /**
     * Each column entry is read by ColumnToDivideIntrospection, and ListTypeIntrospection wraps it
     * so the setting is a list of such entries.
     */
    val columnsToProcess = addField(
        SplitNode::columnsToProcess, ListTypeIntrospection(ColumnToDivideIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns")
    )
    val delimiter =
        addField(SplitNode::delimiter, PatternTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Delimiter"))
    val outputColumnsSpecs = addField(
        SplitNode::outputColumnsSpecs, SplitOutputColumnsSpecsTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output columns")
    )
    val ignoreCase =
        addField(SplitNode::ignoreCase, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Ignore case"))

    /**
     * Kotlin runs object initializers top to bottom, so this list must stay below every field it
     * names; placed above them it would capture nulls.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, columnsToProcess, delimiter, outputColumnsSpecs, ignoreCase
    )

    override fun createNode(nodeId: NodeId) = SplitNode(nodeId)
    override fun createBuilder(value: SplitNode) = SplitNodeBuilder(value)
    override fun createGPTDescriber(value: SplitNode) = SplitNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Split")) }
}
