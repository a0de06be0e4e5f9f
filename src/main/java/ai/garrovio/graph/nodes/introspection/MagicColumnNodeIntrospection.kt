/*
 * Describes MagicColumnNode, the richest single-input node in these files, with fifteen registered
 * fields. Besides its display name, each node-specific field may carry a group name taken from
 * DictionaryProvidingNode. That splits the fields into a settings group and an output-columns
 * group, while some fields carry no group. The object is initialized once on first use and holds
 * no per-node state; the create methods make a node from an id or wrap an existing node.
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
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.graph.nodes.MagicColumnNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.builders.MagicColumnNodeBuilder
import ai.garrovio.graph.nodes.descriptors.AINodeRequestConfigDescriptorIntrospection
import ai.garrovio.graph.nodes.gptDescribers.MagicColumnNodeGPTDescriber
import ai.garrovio.graph.types.PromptTypeIntrospection
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers MagicColumnNode fields with display names; every field added here is listed in properties.
 */
object MagicColumnNodeIntrospection : NodeIntrospectionBase<MagicColumnNode>() {
    override val name = addNameField(MagicColumnNode::name)
    override val x = addXField(MagicColumnNode::x)
    override val y = addYField(MagicColumnNode::y)
    override val groupNodeId = addGroupNodeIdField(MagicColumnNode::groupNodeId)

    /**
     * The input node uses the shared single-input helper, so its type and label are set by the
     * base class rather than by a bag here.
     */
    val inputNode = addInputNodeField(MagicColumnNode::inputNode)
    /**
     * The prompt and the API key below set only a display name, so they belong to neither of the
     * two groups used in this object.
     */
    val prompt =
        addField(MagicColumnNode::prompt, PromptTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Prompt"))
    /**
     * Five fields share SETTINGS_GROUP_NAME: this one, saveJson, rowsBatchSize, lastRowUpdated and
     * cleanupNodeDictionary. Changing that constant moves all five together.
     */
    val requestDescriptor = addField(
        MagicColumnNode::requestDescriptor, AINodeRequestConfigDescriptorIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Request settings", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val saveJson = addField(
        MagicColumnNode::saveJson, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Save JSON", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val apiKey =
        addField(MagicColumnNode::apiKey, EnrichmentApiKeyDescriptorIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "API key"))
    /**
     * Three fields share OUTPUT_COLUMNS_GROUP_NAME: outputColumnName, targetType and format. With
     * the five settings fields and the two ungrouped ones, that accounts for all ten node-specific
     * fields.
     */
    val outputColumnName = addField(
        MagicColumnNode::outputColumnName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output column name", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val targetType = addField(
        MagicColumnNode::targetType, FieldTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output type", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val format = addField(
        MagicColumnNode::format, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    /**
     * Both integer fields are registered with no minValue in their bags, unlike the sizes in
     * NotesNodeIntrospection and RecipeNodeIntrospection.
     */
    val rowsBatchSize = addField(
        MagicColumnNode::rowsBatchSize, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows per batch", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRowUpdated = addField(
        MagicColumnNode::lastRowUpdated, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last updated row", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val cleanupNodeDictionary = addField(
        MagicColumnNode::cleanupNodeDictionary, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clean up results", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )

    /**
     * Fifteen entries: the four shared fields, inputNode, and the ten node-specific fields. They
     * appear in the same order they are declared above, and they must stay below those
     * declarations so none are null when the list is built.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, prompt, requestDescriptor, saveJson, apiKey, outputColumnName, targetType,
        format, rowsBatchSize, lastRowUpdated, cleanupNodeDictionary
    )

    override fun createNode(nodeId: NodeId) = MagicColumnNode(nodeId)
    override fun createBuilder(value: MagicColumnNode) = MagicColumnNodeBuilder(value)
    override fun createGPTDescriber(value: MagicColumnNode) = MagicColumnNodeGPTDescriber(value)

    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Magic column")) }
}
