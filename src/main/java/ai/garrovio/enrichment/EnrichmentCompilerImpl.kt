/*
 * Implements the enrichment lookups over an in-memory registry of providers, filled by
 * addProvider, and over the API key store for keys. Providers must be registered before they are
 * looked up: an unregistered provider resolves to the default provider and an empty query, and its
 * finders return null. Queries are searched in registration order and the first match wins.
 */
package ai.garrovio.enrichment

import ai.garrovio.enrichment.domain.EnrichmentQueryCategory
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeysStore
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId
import java.util.concurrent.ConcurrentHashMap

/**
 * Answers from the providers and queries registered with [addProvider] and the keys of
 * [apiKeysStore]; nothing is fetched from elsewhere.
 */
class EnrichmentCompilerImpl(val apiKeysStore: EnrichmentApiKeysStore) : EnrichmentCompiler {
    /**
     * Pairs a provider with its queries so that one map read gives both.
     */
    private class Registered(val provider: EnrichmentProviderDescriptor, val queries: List<EnrichmentProviderQuery>)

    /**
     * Concurrent map so registrations and lookups may run on different threads; registering the
     * same id again replaces the whole entry.
     */
    private val providers = ConcurrentHashMap<EnrichmentProviderId, Registered>()

    /** Registers [provider] with its [queries], replacing an earlier registration of its id. */
    fun addProvider(provider: EnrichmentProviderDescriptor, queries: List<EnrichmentProviderQuery>) {
        /**
         * Rejects a default provider, since every lookup is keyed by provider id.
         */
        require(!provider.isDefault) { "A provider needs an id" }
        /**
         * An empty list passes, leaving a registered provider with no queries.
         */
        require(queries.all { it.exists }) { "Every query needs an id" }
        providers[provider.id] = Registered(provider, queries)
    }

    /**
     * An unknown provider id gives an empty list, so the finders below return null rather than
     * throwing.
     */
    private fun queries(id: EnrichmentProviderId) = providers[id]?.queries.orEmpty()

    override fun compileEnrichmentQuery(
        enrichmentProviderId: EnrichmentProviderId,
        apiKeyId: EnrichmentApiKeyId,
        queryId: EnrichmentProviderQueryId,
    ): CompiledEnrichmentQuery {
        // Read once so that provider and query come from the same registration even if addProvider
        // replaces it meanwhile.
        val registered = providers[enrichmentProviderId]
        return CompiledEnrichmentQuery(
            apiKey = apiKeysStore.findKey(enrichmentProviderId, apiKeyId) ?: EnrichmentApiKeyDescriptor.empty,
            provider = registered?.provider ?: EnrichmentProviderDescriptorIntrospection.defaultValue,
            query = registered?.queries?.firstOrNull { it.id == queryId } ?: EnrichmentProviderQuery.empty,
        )
    }

    override fun getDefaultApiKey(enrichmentProviderId: EnrichmentProviderId): EnrichmentApiKeyDescriptor =
        apiKeysStore.defaultKey(enrichmentProviderId) ?: EnrichmentApiKeyDescriptor.empty

    /**
     * This and getEnrichmentQueryByName skip search queries, which only getSearchQueryByCategory
     * returns.
     */
    override fun getEnrichmentQueryByCategory(enrichmentProviderId: EnrichmentProviderId, category: EnrichmentQueryCategory) =
        queries(enrichmentProviderId).firstOrNull { !it.isSearch && it.category == category }

    override fun getEnrichmentQueryByName(enrichmentProviderId: EnrichmentProviderId, name: String) =
        queries(enrichmentProviderId).firstOrNull { !it.isSearch && it.name == name }

    override fun getSearchQueryByCategory(
        enrichmentProviderId: EnrichmentProviderId,
        category: EnrichmentQueryCategory,
        subcategory: String,
    ) = queries(enrichmentProviderId).firstOrNull {
        // Example: subcategory " " matches the first search query of the category whatever its
        // subcategory, while "b" needs an exact match.
        it.isSearch && it.category == category && (subcategory.isBlank() || it.subcategory == subcategory)
    }
}
