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
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.nodes.EnrichmentNode
import ai.garrovio.graph.nodes.introspection.EnrichmentNodeIntrospection
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/**
 * Builder for EnrichmentNode, described by EnrichmentNodeIntrospection. Each var is stored through
 * TPropertyDelegate rather than in a plain backing field.
 */
@ElementBuilderMarker
class EnrichmentNodeBuilder(node: EnrichmentNode) : FollowUpNodeBuilder<EnrichmentNode>(node, EnrichmentNodeIntrospection) {

    /**
     * Entries are property names held as plain strings and added to the ElementBuilder defaults,
     * so renaming expandedQueryParameters requires updating this string too. Changing that
     * property is treated as not affecting the draft, unlike every other property declared here.
     */
    override val doesNotAffectDraft = ElementBuilder.defaultDoesNotAffectDraft + setOf(
        "expandedQueryParameters"
    )

    /**
     * Selected enrichment provider
     */
    var enrichmentProvider by TPropertyDelegate<EnrichmentProviderDescriptor>()

    /**
     * API key used for this Enrichment node
     */
    var apiKey by TPropertyDelegate<EnrichmentApiKeyDescriptor>()

    /**
     * Query ID to pull data
     */
    var query by TPropertyDelegate<EnrichmentProviderQueryId>()

    /**
     * Category of the query
     */
    var category by TPropertyDelegate<EnrichmentQueryCategory>()

    /**
     * Name of the preselected query
     */
    var preselectedQueryName by TPropertyDelegate<String>()

    /**
     * The parameters of the query to be used
     */
    var queryParameters by TPropertyDelegate<List<EnrichmentProviderQueryParameterDescriptor>>()

    /**
     * The expanded query parameters
     **/
    var expandedQueryParameters by TPropertyDelegate<List<String>>()

    /**
     * The fields to be returned in the result table
     */
    var resultFields by TPropertyDelegate<List<EnrichmentProviderQueryProperty>>()

    /**
     * To use upsert in the current table
     */
    var doUpdate by TPropertyDelegate<Boolean>()

    /**
     * When use upsert, this is to specify column to filter by
     */
    var columnToFilterBy by TPropertyDelegate<ColumnReferenceExpression>()

    /**
     * Whether the raw JSON response should be saved
     */
    var saveJson by TPropertyDelegate<Boolean>()

    /**
     * If we should show the status column
     */
    var showStatusColumn by TPropertyDelegate<Boolean>()

    /**
     * The number of Rows to process in each loop iteration
     */
    var rowsBatchSize by TPropertyDelegate<Int>()

    /**
     * Index of the last row updated
     */
    var lastRowUpdated by TPropertyDelegate<Int>()

    /**
     * The target type of the response
     */
    var targetType by TPropertyDelegate<FieldType>()

    /**
     * The format of the response
     */
    var format by TPropertyDelegate<String>()

    /**
     * Whether the node dictionary should be cleaned up
     */
    var cleanupNodeDictionary by TPropertyDelegate<Boolean>()

    /**
     * Builds a new EnrichmentNode from the builder's current values. The version is one above the
     * base element's, so a base at version 3 yields version 4. The id, group and input node
     * references all go through nodeIdSupplier rather than being copied directly. Every builder
     * property must be passed here; one declared above but left out of this call does not reach
     * the built node.
     */
    override fun newInstance(nodeIdSupplier: NodeIdSupplier) =
        EnrichmentNode(
            id = nodeIdSupplier.getNodeId(baseElement),
            version = baseElement.version + 1,
            name = name,
            x = x,
            y = y,
            groupNodeId = nodeIdSupplier.getRefNodeId(groupNodeId),
            inputNode = nodeIdSupplier.getRefNodeRef(inputNode),
            enrichmentProvider = enrichmentProvider,
            apiKey = apiKey,
            query = query,
            category = category,
            preselectedQueryName = preselectedQueryName,
            queryParameters = queryParameters,
            expandedQueryParameters = expandedQueryParameters,
            resultFields = resultFields,
            doUpdate = doUpdate,
            columnToFilterBy = columnToFilterBy,
            saveJson = saveJson,
            showStatusColumn = showStatusColumn,
            rowsBatchSize = rowsBatchSize,
            lastRowUpdated = lastRowUpdated,
            targetType = targetType,
            format = format,
            cleanupNodeDictionary = cleanupNodeDictionary,
        )
}
