/*
 * Describes one request that a provider offers, together with how the request is sent,
 * rate-limited and previewed. Its parameters are EnrichmentProviderQueryFilter declarations, each
 * of which can be turned into a node setting by
 * EnrichmentProviderQueryParameterDescriptor.fromEnrichmentQueryParameter. Its outputs are
 * EnrichmentProviderQueryProperty entries. The nested Limit, RateLimit and PreviewSettings types
 * only hold numbers with their defaults.
 */
package ai.garrovio.enrichment.domain.provider.query

import ai.garrovio.core.graph.node.api.ApiHeaderPair
import ai.garrovio.core.graph.node.api.ApiMethodIntrospection
import ai.garrovio.core.graph.node.api.BodyType
import ai.garrovio.core.graph.node.api.BodyTypeIntrospection
import ai.garrovio.core.graph.node.api.PathType
import ai.garrovio.core.graph.node.api.PathTypeIntrospection
import ai.garrovio.core.graph.node.api.enums.ApiMethod
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryFilter
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/**
 * A request a provider offers: the parameters it takes, the properties it returns, and the HTTP
 * request it is sent as ([path] and [body] may use the parameters' columns). A search query
 * ([isSearch]) finds new rows; any other query enriches the rows of its input.
 */
data class EnrichmentProviderQuery(
    val id: EnrichmentProviderQueryId,
    val name: String = "",
    val category: EnrichmentQueryCategory = EnrichmentQueryCategory.DEFAULT,
    val subcategory: String = "",
    val isSearch: Boolean = false,
    val queryParameters: List<EnrichmentProviderQueryFilter> = emptyList(),
    val outputProperties: List<EnrichmentProviderQueryProperty> = emptyList(),
    val path: PathType = PathTypeIntrospection.defaultValue,
    val headers: List<ApiHeaderPair> = emptyList(),
    val body: BodyType = BodyTypeIntrospection.defaultValue,
    val method: ApiMethod = ApiMethodIntrospection.defaultValue,
    val rateLimit: RateLimit = RateLimit(),
    val previewSettings: PreviewSettings = PreviewSettings(),
) {
    /** False for the empty query that stands for a query not found. */
    val exists: Boolean get() = id.isNotEmpty()

    data class Limit(val default: Int)

    data class RateLimit(val maxRowsPerSearch: Limit = Limit(1_000))

    data class PreviewSettings(val defaultBatchSize: Int = 10)

    companion object {
        // All other fields take their defaults: no parameters, outputs or headers, the DEFAULT
        // category, and the default path, body, method and limits.
        val empty = EnrichmentProviderQuery(EnrichmentProviderQueryIdIntrospection.defaultValue)
    }
}
