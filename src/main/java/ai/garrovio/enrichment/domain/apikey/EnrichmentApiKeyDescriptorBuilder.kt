/*
 * Edits the id and the name of a key descriptor through the shared builder machinery.
 */
package ai.garrovio.enrichment.domain.apikey

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.identifiers.EnrichmentApiKeyId

@ElementBuilderMarker
class EnrichmentApiKeyDescriptorBuilder(value: EnrichmentApiKeyDescriptor) :
    ElementBuilder<EnrichmentApiKeyDescriptor>(value, EnrichmentApiKeyDescriptorIntrospection) {
    var id: EnrichmentApiKeyId by TPropertyDelegate()
    var name: String by TPropertyDelegate()

    /**
     * demo has no delegate here, so it is copied from the base element. When there are no changes,
     * the base instance itself is returned.
     */
    override fun build(): EnrichmentApiKeyDescriptor =
        if (hasChanges()) EnrichmentApiKeyDescriptor(id, name, baseElement.demo) else baseElement
}
