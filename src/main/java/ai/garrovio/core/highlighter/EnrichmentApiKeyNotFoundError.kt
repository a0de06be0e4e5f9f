package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.EnrichmentProviderId

/**
 * Error naming both the provider and the API key name that was not found.
 */
data class EnrichmentApiKeyNotFoundError(val providerId: EnrichmentProviderId, val apiKeyName: String) : ErrorHighlighter("API key $apiKeyName of provider $providerId not found")
