/*
 * Groups an enrichment provider id, one of its query ids and a set of attribute names, with
 * data-class equality over all three.
 */
package ai.garrovio.graph.utils

import ai.garrovio.types.identifiers.EnrichmentProviderId
import ai.garrovio.types.identifiers.EnrichmentProviderQueryId

data class EnrichmentAttributesParams(
    val providerId: EnrichmentProviderId,
    val queryId: EnrichmentProviderQueryId,
    val attributes: Set<String>,
)
