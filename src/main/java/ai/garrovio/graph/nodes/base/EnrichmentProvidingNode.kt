/*
 * Describes the enrichment settings a node carries (provider, API key, category, query, parameters
 * and result fields) and derives whether they are complete enough to use.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.parameter.EnrichmentProviderQueryParameterDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQueryProperty
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

interface EnrichmentProvidingNode : Node {
    val enrichmentProvider: EnrichmentProviderDescriptor
    val apiKey: EnrichmentApiKeyDescriptor
    val category: EnrichmentQueryCategory
    val query: EnrichmentProviderQueryId
    val saveJson: Boolean
    val queryParameters: List<EnrichmentProviderQueryParameterDescriptor>
    val resultFields: List<EnrichmentProviderQueryProperty>
    val showStatusColumn: Boolean

    /**
     * A demo key passes the key check even when it is empty; the provider must also not be the
     * default, and the query id must be non-empty.
     */
    fun isEnrichmentFilled(): Boolean = !enrichmentProvider.isDefault()
            && (!apiKey.isEmpty() || apiKey.isDemo())
            && query.isNotEmpty()


    fun isDemoApiKey(): Boolean = apiKey.isDemo()
}
