/*
 * Lookup interface that enrichment nodes compile against, mapping provider, key and query ids or
 * names to descriptors. Resolving a node's ids and asking for a default key never give null, while
 * the query finders return null when nothing matches.
 */
package ai.garrovio.enrichment

import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/** How enrichment nodes see the providers, their queries and API keys. */
interface EnrichmentCompiler {
    /**
     * Resolves all three ids at once; each part that is missing falls back on its own, so a found
     * key can sit beside an empty query.
     */
    fun compileEnrichmentQuery(
        enrichmentProviderId: EnrichmentProviderId,
        apiKeyId: EnrichmentApiKeyId,
        queryId: EnrichmentProviderQueryId,
    ): CompiledEnrichmentQuery

    /** The provider's default key, or the empty key when it has none. */
    fun getDefaultApiKey(enrichmentProviderId: EnrichmentProviderId): EnrichmentApiKeyDescriptor

    /**
     * Null when the provider has no query of that category.
     */
    fun getEnrichmentQueryByCategory(enrichmentProviderId: EnrichmentProviderId, category: EnrichmentQueryCategory): EnrichmentProviderQuery?

    fun getEnrichmentQueryByName(enrichmentProviderId: EnrichmentProviderId, name: String): EnrichmentProviderQuery?

    /** A search query of [category]; a blank [subcategory] matches any. */
    fun getSearchQueryByCategory(
        enrichmentProviderId: EnrichmentProviderId,
        category: EnrichmentQueryCategory,
        subcategory: String,
    ): EnrichmentProviderQuery?
}
