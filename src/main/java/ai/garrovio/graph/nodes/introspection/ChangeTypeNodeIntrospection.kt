/*
 * Exposes a ChangeTypeNode's fields: the common ones, its input edge, the list of conversions, one
 * shared target type, and time-zone and formatting options. Each addField pairs a property with a
 * type introspection and display attributes. properties gathers them, and the factory methods
 * create the node, its builder and its GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.expressions.primitive.introspections.FormattingExpressionIntrospection
import ai.garrovio.graph.nodes.ChangeTypeNode
import ai.garrovio.graph.nodes.builders.ChangeTypeNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.ChangeTypeNodeGPTDescriber
import ai.garrovio.graph.types.ConversionIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers ChangeTypeNode fields with display names; every field added here is listed in properties.
 */
object ChangeTypeNodeIntrospection : NodeIntrospectionBase<ChangeTypeNode>() {
    override val name = addNameField(ChangeTypeNode::name)
    override val x = addXField(ChangeTypeNode::x)
    override val y = addYField(ChangeTypeNode::y)
    override val groupNodeId = addGroupNodeIdField(ChangeTypeNode::groupNodeId)

    /**
     * Registered through addInputNodeField, so BaseNode.connect and disconnect reach it as
     * "inputNode".
     */
    val inputNode = addInputNodeField(ChangeTypeNode::inputNode)
    /**
     * Each list entry is described by ConversionIntrospection; placeholder gives the hint text
     * shown before a column is chosen.
     */
    val fieldsToConvert = addField(
        ChangeTypeNode::fieldsToConvert, ListTypeIntrospection(ConversionIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Columns to convert", Property.placeholder to "Select column")
    )
    /**
     * A single target type held at node level, not inside each conversion entry.
     */
    val targetType =
        addField(ChangeTypeNode::targetType, FieldTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Convert to"))
    /**
     * A boolean flag shown as "Contains time zone".
     */
    val containsTZ =
        addField(ChangeTypeNode::containsTZ, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Contains time zone"))
    /**
     * The format is held as a formatting expression, not a plain string.
     */
    val formattingParameter = addField(
        ChangeTypeNode::formattingParameter, FormattingExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format")
    )
    /**
     * A boolean shown beside the format, labelled "Custom format".
     */
    val customFormatting =
        addField(ChangeTypeNode::customFormatting, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Custom format"))

    /**
     * Gathers all ten fields, the common ones first.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, fieldsToConvert, targetType, containsTZ, formattingParameter,
        customFormatting
    )

    override fun createNode(nodeId: NodeId) = ChangeTypeNode(nodeId)
    override fun createBuilder(value: ChangeTypeNode) = ChangeTypeNodeBuilder(value)
    override fun createGPTDescriber(value: ChangeTypeNode) = ChangeTypeNodeGPTDescriber(value)

    /**
     * Built lazily on first access, then reused.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Change type")) }
}
