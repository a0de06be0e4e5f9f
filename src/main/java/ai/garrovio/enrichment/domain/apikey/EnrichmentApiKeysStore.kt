/*
 * Keeps each provider's keys in insertion order. Every access holds the store's monitor, and
 * readers work on copies taken while the lock is held.
 */
package ai.garrovio.enrichment.domain.apikey

import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import ai.garrovio.types.identifiers.EnrichmentProviderId

/** The API keys known for each provider, held in memory. A provider's default key is its first key. */
class EnrichmentApiKeysStore {
    private val keys = HashMap<EnrichmentProviderId, MutableList<EnrichmentApiKeyDescriptor>>()

    /** Adds [key] to [providerId], replacing a key with the same id. */
    fun addKey(providerId: EnrichmentProviderId, key: EnrichmentApiKeyDescriptor) {
        synchronized(this) {
            val list = keys.getOrPut(providerId) { ArrayList() }
            // The index is taken before removal so that a replaced key keeps its place. For
            // example, keys [a, b, c] plus a new b give [a, b', c], so the default key stays
            // first. A key with an unseen id is appended.
            val index = list.indexOfFirst { it.id == key.id }
            list.removeAll { it.id == key.id }
            if (index >= 0) list.add(index, key) else list.add(key)
        }
    }

    /**
     * Returns a copy, so callers can iterate after the lock is released. An unknown provider gives
     * an empty list.
     */
    fun keys(providerId: EnrichmentProviderId): List<EnrichmentApiKeyDescriptor> = synchronized(this) { keys[providerId]?.toList().orEmpty() }

    fun findKey(providerId: EnrichmentProviderId, keyId: EnrichmentApiKeyId): EnrichmentApiKeyDescriptor? =
        keys(providerId).firstOrNull { it.id == keyId }

    fun defaultKey(providerId: EnrichmentProviderId): EnrichmentApiKeyDescriptor? = keys(providerId).firstOrNull()
}
