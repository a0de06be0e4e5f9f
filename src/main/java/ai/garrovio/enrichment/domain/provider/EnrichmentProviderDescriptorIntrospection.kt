/*
 * Exposes the provider id as the descriptor's only introspected field and creates editors for it.
 */
package ai.garrovio.enrichment.domain.provider

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField

object EnrichmentProviderDescriptorIntrospection : TypeIntrospectionBase<EnrichmentProviderDescriptor>() {
    val id = addField(EnrichmentProviderDescriptor::id, EnrichmentProviderIdIntrospection)

    /**
     * Only the id is set here; the name and the headers take the constructor defaults.
     */
    override val defaultValue = EnrichmentProviderDescriptor(EnrichmentProviderIdIntrospection.defaultValue)
    override val properties = listOf(id)

    override fun createBuilder(value: EnrichmentProviderDescriptor) = EnrichmentProviderDescriptorBuilder(value)
}
