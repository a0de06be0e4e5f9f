/*
 * Supplies the default provider id that EnrichmentProviderDescriptorIntrospection uses for its
 * default value.
 */
package ai.garrovio.enrichment.domain.provider

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.EnrichmentProviderId

/** Introspection of a provider id; the default, empty id is no provider. */
data object EnrichmentProviderIdIntrospection : PrimitiveTypeIntrospection<EnrichmentProviderId> {
    override val defaultValue: EnrichmentProviderId = EnrichmentProviderId("")
}
