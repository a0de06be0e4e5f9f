package ai.garrovio.enrichment

import ai.garrovio.enrichment.domain.apikey.EnrichmentApiKeyDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptor
import ai.garrovio.enrichment.domain.provider.EnrichmentProviderDescriptorIntrospection
import ai.garrovio.enrichment.domain.provider.query.EnrichmentProviderQuery

/**
 * What a node's provider, key and query ids resolve to. Each part that was not found is its empty
 * value: an empty key, the default provider (empty id), a query that does not exist.
 */
data class CompiledEnrichmentQuery(
    val apiKey: EnrichmentApiKeyDescriptor = EnrichmentApiKeyDescriptor.empty,
    val provider: EnrichmentProviderDescriptor = EnrichmentProviderDescriptorIntrospection.defaultValue,
    val query: EnrichmentProviderQuery = EnrichmentProviderQuery.empty,
)
