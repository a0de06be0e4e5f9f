package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

/**
 * Error for an enrichment query id that resolves to no query.
 */
data class EnrichmentProviderQueryNotFoundError(val queryId: EnrichmentProviderQueryId) : ErrorHighlighter("Enrichment query $queryId not found")
