/*
 * Edits a provider descriptor, whose id is its only editable field. When the builder reports no
 * changes, build returns the base descriptor with its name and headers intact.
 */
package ai.garrovio.enrichment.domain.provider

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.EnrichmentProviderId

@ElementBuilderMarker
class EnrichmentProviderDescriptorBuilder(value: EnrichmentProviderDescriptor) :
    ElementBuilder<EnrichmentProviderDescriptor>(value, EnrichmentProviderDescriptorIntrospection) {
    var id: EnrichmentProviderId by TPropertyDelegate()

    /** A changed id names another provider, so the registered name and headers are dropped. */
    override fun build(): EnrichmentProviderDescriptor =
        if (hasChanges()) EnrichmentProviderDescriptor(id) else baseElement
}
