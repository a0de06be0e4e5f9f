package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.EnrichmentProviderId

/**
 * Error for a provider id that resolves to no provider.
 */
data class EnrichmentProviderNotFoundError(val providerId: EnrichmentProviderId) : ErrorHighlighter("Enrichment provider $providerId not found")
