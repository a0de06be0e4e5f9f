/*
 * Supplies the default key id that EnrichmentApiKeyDescriptor.isEmpty and empty compare against.
 */
package ai.garrovio.enrichment.domain.apikey

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.EnrichmentApiKeyId

/** Introspection of an API key id; the default 0 is no key. */
data object EnrichmentApiKeyIntrospection : PrimitiveTypeIntrospection<EnrichmentApiKeyId> {
    override val defaultValue: EnrichmentApiKeyId = EnrichmentApiKeyId(0)
}
