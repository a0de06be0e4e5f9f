/*
 * Registers the id and name fields of a key descriptor with the introspection system. It sets
 * empty as the default and creates editors with EnrichmentApiKeyDescriptorBuilder.
 */
package ai.garrovio.enrichment.domain.apikey

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object EnrichmentApiKeyDescriptorIntrospection : TypeIntrospectionBase<EnrichmentApiKeyDescriptor>() {
    val id = addField(EnrichmentApiKeyDescriptor::id, EnrichmentApiKeyIntrospection)
    val name = addField(EnrichmentApiKeyDescriptor::name, StringTypeIntrospection)

    override val defaultValue = EnrichmentApiKeyDescriptor.empty
    /**
     * demo is left out, so generic iteration over the fields never reads or edits it.
     */
    override val properties = listOf(id, name)

    override fun createBuilder(value: EnrichmentApiKeyDescriptor) = EnrichmentApiKeyDescriptorBuilder(value)
}
