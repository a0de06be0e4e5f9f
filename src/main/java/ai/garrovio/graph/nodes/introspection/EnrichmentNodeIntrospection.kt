/*
 * Describes the enrichment node type. After the shared fields and the input node, it binds the
 * provider, API key, category and query choices, a preselected query name, parameter lists, result
 * columns, filtering and update options, output typing and batch settings. Several bags also carry
 * a groupName taken from DictionaryProvidingNode constants, which splits the fields into an
 * output-columns group and a settings group. The properties list gathers all fields after
 * initialization, and the factories create node, builder and GPT describer objects.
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
import ai.garrovio.core.graph.node.gpt.NodeGPTDescriber
import ai.garrovio.enrichment.domain.EnrichmentQueryCategoryIntrospection
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryIdIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryPropertyIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.graph.nodes.base.DictionaryProvidingNode
import ai.garrovio.graph.nodes.builders.EnrichmentNodeBuilder
import ai.garrovio.graph.nodes.gptDescribers.EnrichmentNodeGPTDescriber
import ai.garrovio.types.identifiers.NodeId

/**
 * Registers EnrichmentNode fields with display names; every field added here is listed in properties.
 */
object EnrichmentNodeIntrospection : NodeIntrospectionBase<EnrichmentNode>() {
    override val name = addNameField(EnrichmentNode::name)
    override val x = addXField(EnrichmentNode::x)
    override val y = addYField(EnrichmentNode::y)
    override val groupNodeId = addGroupNodeIdField(EnrichmentNode::groupNodeId)

    val inputNode = addInputNodeField(EnrichmentNode::inputNode)
    val enrichmentProvider = addField(
        EnrichmentNode::enrichmentProvider, EnrichmentProviderDescriptorIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Provider")
    )
    val apiKey =
        addField(EnrichmentNode::apiKey, EnrichmentApiKeyDescriptorIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "API key"))
    val category =
        addField(EnrichmentNode::category, EnrichmentQueryCategoryIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Category"))
    val query =
        addField(EnrichmentNode::query, EnrichmentProviderQueryIdIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Query"))
    val preselectedQueryName = addField(
        EnrichmentNode::preselectedQueryName, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Preselected query")
    )
    /**
     * Each element is a query parameter descriptor. expandedQueryParameters, just below, is
     * instead a list of plain strings.
     */
    val queryParameters = addField(
        EnrichmentNode::queryParameters, ListTypeIntrospection(EnrichmentProviderQueryParameterDescriptorIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Parameters")
    )
    val expandedQueryParameters = addField(
        EnrichmentNode::expandedQueryParameters, ListTypeIntrospection(StringTypeIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Expanded parameters")
    )
    /**
     * This field is tagged with OUTPUT_COLUMNS_GROUP_NAME, as are targetType and format below.
     * Fields without a groupName entry carry no group at all.
     */
    val resultFields = addField(
        EnrichmentNode::resultFields, ListTypeIntrospection(EnrichmentProviderQueryPropertyIntrospection),
        propertiesBag = PropertiesBagMap(Property.humanName to "Result columns", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val doUpdate =
        addField(EnrichmentNode::doUpdate, BooleanTypeIntrospection, propertiesBag = PropertiesBagMap(Property.humanName to "Update"))
    val columnToFilterBy = addField(
        EnrichmentNode::columnToFilterBy, ColumnReferenceExpressionIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Column to filter by")
    )
    /**
     * This field belongs to the settings group. saveJson, showStatusColumn, rowsBatchSize,
     * lastRowUpdated and cleanupNodeDictionary all share SETTINGS_GROUP_NAME, the same tag that
     * ExternalAPINode puts on its matching fields.
     */
    val saveJson = addField(
        EnrichmentNode::saveJson, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Save JSON", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val showStatusColumn = addField(
        EnrichmentNode::showStatusColumn, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Show status column", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val targetType = addField(
        EnrichmentNode::targetType, FieldTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Output type", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    val format = addField(
        EnrichmentNode::format, StringTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Format", Property.groupName to DictionaryProvidingNode.OUTPUT_COLUMNS_GROUP_NAME)
    )
    /**
     * This is a plain IntTypeIntrospection with no minValue entry, unlike the row and column
     * counts of EditableSourceNode.
     */
    val rowsBatchSize = addField(
        EnrichmentNode::rowsBatchSize, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Rows per batch", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val lastRowUpdated = addField(
        EnrichmentNode::lastRowUpdated, IntTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Last updated row", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )
    val cleanupNodeDictionary = addField(
        EnrichmentNode::cleanupNodeDictionary, BooleanTypeIntrospection,
        propertiesBag = PropertiesBagMap(Property.humanName to "Clean up results", Property.groupName to DictionaryProvidingNode.SETTINGS_GROUP_NAME)
    )

    /**
     * Twenty-two entries: the four shared fields, inputNode, then seventeen node fields in
     * declaration order. The list must stay after every val it names, because object vals
     * initialize top-down.
     */
    override val properties = listOf(
        name, x, y, groupNodeId, inputNode, enrichmentProvider, apiKey, category, query, preselectedQueryName,
        queryParameters, expandedQueryParameters, resultFields, doUpdate, columnToFilterBy, saveJson,
        showStatusColumn, targetType, format, rowsBatchSize, lastRowUpdated, cleanupNodeDictionary
    )

    override fun createNode(nodeId: NodeId) = EnrichmentNode(nodeId)
    override fun createBuilder(value: EnrichmentNode) = EnrichmentNodeBuilder(value)
    /**
     * Only this factory declares its return type explicitly as NodeGPTDescriber. The other node
     * objects let Kotlin infer the concrete describer class, so callers of this override see only
     * the NodeGPTDescriber type.
     */
    override fun createGPTDescriber(value: EnrichmentNode): NodeGPTDescriber = EnrichmentNodeGPTDescriber(value)

    /**
     * The lazy delegate builds the node-type label on first read.
     */
    override val uiProperties: PropertiesBag by lazy { PropertiesBagMap(mapOf(Property.humanName to "Enrichment")) }
}
