/*
 * Describes the external API node type. After the shared fields and the input node it binds one
 * composite request field, then output naming, typing and format in the output-columns group, and
 * batch size, last updated row and cleanup in the settings group. The properties list gathers them
 * after initialization, and the factories return new node, builder and GPT describer objects.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.core.graph.node.api.ExternalAPIInfoIntrospection
import ai.garrovio.graph.nodes.ExternalAPINode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.builders.ExternalAPINodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.ExternalAPINodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers ExternalAPINode fields with display names; every field added here is listed in properties.
 */
object ExternalAPINodeIntrospection : NodeIntrospectionBase<ExternalAPINode>() {
    override val name = addNameField(ExternalAPINode::name)
    override val x = addXField(ExternalAPINode::x)
    override val y = addYField(ExternalAPINode::y)
    override val groupNodeId = addGroupNodeIdField(ExternalAPINode::groupNodeId)

    val inputNode = addInputNodeField(ExternalAPINode::inputNode)
    /**
     * ExternalAPIInfoIntrospection describes the whole request as a single field value rather than
     * as several fields of this object.
     */
    val externalAPIInfo = addField(
        ExternalAPINode::externalAPIInfo, ExternalAPIInfoIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "API request")
    )
    /**
     * Output-column fields use the DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME tag: this
     * name, targetType and format.
     */
    val outputColumnName = addField(
        ExternalAPINode::outputColumnName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output column name", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val targetType = addField(
        ExternalAPINode::targetType, FieldTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output type", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val format = addField(
        ExternalAPINode::format, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    /**
     * Settings fields, from here to cleanupNodeDictionary, use SETTINGS_GROUP_NAME with the same
     * display names as EnrichmentNode's matching fields.
     */
    val rowsBatchSize = addField(
        ExternalAPINode::rowsBatchSize, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows per batch", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRowUpdated = addField(
        ExternalAPINode::lastRowUpdated, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last updated row", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val cleanupNodeDictionary = addField(
        ExternalAPINode::cleanupNodeDictionary, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clean up results", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )

    /**
     * Twelve entries: the shared fields, inputNode, then seven node fields in declaration order.
     * The list must stay below them for initialization order.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, externalAPIInfo, outputColumnName, targetType, format, rowsBatchSize,
        lastRowUpdated, cleanupNodeDictionary
    )

    override fun createNode(nodeId: NodeId) = ExternalAPINode(nodeId)
    override fun createBuilder(value: ExternalAPINode) = ExternalAPINodeBuilder(value)
    override fun createGPTDescriber(value: ExternalAPINode) = ExternalAPINodeGPTDescriber(value)

    /**
     * The lazy delegate computes the label once, on first access.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "External API")) }
}
