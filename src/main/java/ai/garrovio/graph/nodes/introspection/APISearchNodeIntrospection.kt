/*
 * Exposes an APISearchNode's fields to the introspection framework. Each addField binds a node
 * property to a type introspection and a bag of display attributes: a human name and, for some
 * fields, a group name. The four common fields come from the base helpers. properties gathers
 * every field, and the factory methods create a node from an id, a builder from an existing node
 * and a GPT describer.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBag
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.core.graph.node.NodeIntrospectionBase
import ai.garrovio.enrichment.domain.EnrichmentQueryCategoryIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryIdIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryPropertyIntrospection
import ai.garrovio.graph.enums.introspection.UpdateModeIntrospection
import ai.garrovio.graph.nodes.APISearchNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.builders.APISearchNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.APISearchNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers APISearchNode fields with display names; every field added here is listed in properties.
 */
object APISearchNodeIntrospection : NodeIntrospectionBase<APISearchNode>() {
    /**
     * These four overrides are what BaseNode.skipPathPropertyProcessing compares against, so edits
     * to them skip afterChange processing.
     */
    override val name = addNameField(APISearchNode::name)
    override val x = addXField(APISearchNode::x)
    override val y = addYField(APISearchNode::y)
    override val groupNodeId = addGroupNodeIdField(APISearchNode::groupNodeId)

    /**
     * The provider, API key, category and query are held as their own descriptor or id types, each
     * with a dedicated introspection, rather than as strings.
     */
    val enrichmentProvider = addField(
        APISearchNode::enrichmentProvider, EnrichmentProviderDescriptorIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Provider")
    )
    val apiKey =
        addField(APISearchNode::apiKey, EnrichmentApiKeyDescriptorIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "API key"))
    val category =
        addField(APISearchNode::category, EnrichmentQueryCategoryIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Category"))
    /**
     * Unlike category, subcategory is a plain string.
     */
    val subcategory =
        addField(APISearchNode::subcategory, StringTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Subcategory"))
    val query =
        addField(APISearchNode::query, EnrichmentProviderQueryIdIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Search"))
    val maxRowsPerSearch =
        addField(APISearchNode::maxRowsPerSearch, IntTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Max rows per search"))
    /**
     * The parameter descriptors are shown as "Filters"; the names of expanded filter categories
     * are kept apart as a plain string list.
     */
    val queryParameters = addField(
        APISearchNode::queryParameters, ListTypeIntrospection(EnrichmentProviderQueryParameterDescriptorIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Filters")
    )
    val expandedFilterCategories = addField(
        APISearchNode::expandedFilterCategories, ListTypeIntrospection(StringTypeIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Expanded filter categories")
    )
    /**
     * Grouped with targetType and format under the output-columns group; the settings fields use
     * SETTINGS_GROUP_NAME, and the rest have no group.
     */
    val resultFields = addField(
        APISearchNode::resultFields, ListTypeIntrospection(EnrichmentProviderQueryPropertyIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Result columns", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val showStatusColumn = addField(
        APISearchNode::showStatusColumn, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Show status column", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val saveJson = addField(
        APISearchNode::saveJson, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Save JSON", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRunMode = addField(
        APISearchNode::lastRunMode, UpdateModeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last run mode", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    /**
     * Row counters are plain integers, like rowsBatchSize and lastRowUpdated below.
     */
    val totalRecords = addField(
        APISearchNode::totalRecords, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Total records", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val targetType = addField(
        APISearchNode::targetType, FieldTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output type", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val format = addField(
        APISearchNode::format, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val rowsBatchSize = addField(
        APISearchNode::rowsBatchSize, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows per batch", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRowUpdated = addField(
        APISearchNode::lastRowUpdated, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last updated row", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val cleanupNodeDictionary = addField(
        APISearchNode::cleanupNodeDictionary, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clean up results", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )

    /**
     * Gathers all twenty-two fields, the four common ones first.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, enrichmentProvider, apiKey, category, subcategory, query, maxRowsPerSearch,
        queryParameters, expandedFilterCategories, resultFields, showStatusColumn, saveJson, lastRunMode,
        totalRecords, targetType, format, rowsBatchSize, lastRowUpdated, cleanupNodeDictionary
    )

    /**
     * A new node is built from its id alone.
     */
    override fun createNode(nodeId: NodeId) = APISearchNode(nodeId)
    override fun createBuilder(value: APISearchNode) = APISearchNodeBuilder(value)
    override fun createGPTDescriber(value: APISearchNode) = APISearchNodeGPTDescriber(value)

    /**
     * lazy builds the bag once, on first access, and reuses it afterwards.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "API search")) }
}
