/*
 * Supplies the default parameter id that EnrichmentProviderQueryParameterDescriptorIntrospection
 * uses for its default setting.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection
import ai.garrovio.types.identifiers.EnrichmentProviderQueryParameterId

data object EnrichmentProviderQueryParameterIdIntrospection : PrimitiveTypeIntrospection<EnrichmentProviderQueryParameterId> {
    override val defaultValue: EnrichmentProviderQueryParameterId = EnrichmentProviderQueryParameterId("")
}
