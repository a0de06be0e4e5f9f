/*
 * Builds a new APISearchNode from editable builder properties. Each node setting, from the
 * enrichment provider and query through paging counters to output format, is a mutable property
 * backed by TPropertyDelegate, on top of the name, position and group handled by
 * FollowUpNodeBuilder. The builder is set up from an existing node and APISearchNodeIntrospection.
 * newInstance then reads every property once and passes the values to the APISearchNode
 * constructor, along with an id and group reference from the given NodeIdSupplier and a version
 * one above the base element's.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.node.NodeIdSupplier
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryProperty
import ai.garrovio.graph.nodes.APISearchNode
import ai.garrovio.graph.nodes.introspection.APISearchNodeIntrospection
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/**
 * Builder for one APISearchNode; the node given to the constructor, together with
 * APISearchNodeIntrospection, is passed to FollowUpNodeBuilder.
 */
@ElementBuilderMarker
class APISearchNodeBuilder(node: APISearchNode) : FollowUpNodeBuilder<APISearchNode>(node, APISearchNodeIntrospection) {

    /**
     * Each property below is declared non-null, so newInstance passes whatever the delegate
     * returns straight into the matching APISearchNode parameter.
     */
    var enrichmentProvider: EnrichmentProviderDescriptor by TPropertyDelegate()
    var apiKey: EnrichmentApiKeyDescriptor by TPropertyDelegate()
    var category: EnrichmentQueryCategory by TPropertyDelegate()
    var subcategory: String by TPropertyDelegate()
    var query: EnrichmentProviderQueryId by TPropertyDelegate()
    var maxRowsPerSearch: Int by TPropertyDelegate()
    var queryParameters: List<EnrichmentProviderQueryParameterDescriptor> by TPropertyDelegate()
    var resultFields: List<EnrichmentProviderQueryProperty> by TPropertyDelegate()
    var showStatusColumn: Boolean by TPropertyDelegate()
    var saveJson: Boolean by TPropertyDelegate()
    var expandedFilterCategories: List<String> by TPropertyDelegate()
    var rowsBatchSize: Int by TPropertyDelegate()
    var lastRowUpdated: Int by TPropertyDelegate()
    var lastRunMode: UpdateMode by TPropertyDelegate()
    var totalRecords: Int by TPropertyDelegate()
    var targetType: FieldType by TPropertyDelegate()
    var format: String by TPropertyDelegate()
    var cleanupNodeDictionary: Boolean by TPropertyDelegate()

    /**
     * Extends the default set with one extra entry, which is the exact name of the
     * expandedFilterCategories property declared above; renaming that property leaves this string
     * out of step.
     */
    override val doesNotAffectDraft: Set<String> = ElementBuilder.defaultDoesNotAffectDraft + setOf(
        "expandedFilterCategories",
    )

    /**
     * Produces a fresh node rather than changing baseElement; the supplier decides both the node
     * id and the group reference.
     */
    override fun newInstance(
        nodeIdSupplier: NodeIdSupplier,
    ): APISearchNode {
        // The id comes from the supplier given the base element, not from this builder's own
        // state.
        val nodeId = nodeIdSupplier.getNodeId(
            baseElement
        )
        // The version is derived from the base node, so a base at version 3 yields a new node at
        // version 4.
        val newVersion = baseElement.version + 1
        val name = this.name
        val x = this.x
        val y = this.y
        // The group id is passed through the supplier instead of being copied as is.
        val refNodeId = nodeIdSupplier.getRefNodeId(groupNodeId)
        // Copying each delegated property into a local means every delegate getter is read exactly
        // once before construction.
        val enrichmentProvider = enrichmentProvider
        val apiKey = apiKey
        val category = category
        val subcategory = subcategory
        val query = query
        val maxRowsPerSearch = maxRowsPerSearch
        val queryParameters = queryParameters
        val resultFields = resultFields
        val showStatusColumn = showStatusColumn
        val saveJson = saveJson
        val expandedFilterCategories = expandedFilterCategories
        val rowsBatchSize = rowsBatchSize
        val lastRowUpdated = lastRowUpdated
        val lastRunMode = lastRunMode
        val totalRecords = totalRecords
        val targetType = targetType
        val format = format
        val cleanupNodeDictionary = cleanupNodeDictionary
        // Arguments are named, so their order here differs from the locals above without mixing up
        // values such as showStatusColumn and saveJson.
        return APISearchNode(
            id = nodeId,
            version = newVersion,
            name = name,
            x = x,
            y = y,
            groupNodeId = refNodeId,
            enrichmentProvider = enrichmentProvider,
            apiKey = apiKey,
            category = category,
            subcategory = subcategory,
            query = query,
            maxRowsPerSearch = maxRowsPerSearch,
            queryParameters = queryParameters,
            resultFields = resultFields,
            expandedFilterCategories = expandedFilterCategories,
            showStatusColumn = showStatusColumn,
            rowsBatchSize = rowsBatchSize,
            lastRowUpdated = lastRowUpdated,
            lastRunMode = lastRunMode,
            totalRecords = totalRecords,
            targetType = targetType,
            format = format,
            saveJson = saveJson,
            cleanupNodeDictionary = cleanupNodeDictionary
        )

    }

}
