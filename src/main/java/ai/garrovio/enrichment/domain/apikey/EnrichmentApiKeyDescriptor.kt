/*
 * Describes one provider API key by its id, display name and demo flag. The no-key value is marked
 * by the introspection's default id. The builder and the introspection expose only the id and the
 * name, so the demo flag is fixed when the descriptor is constructed.
 */
package ai.garrovio.enrichment.domain.apikey

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.EnrichmentApiKeyId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Names an API key of a provider; the secret itself never enters the graph. A demo key is one the
 * provider offers for trying it out.
 */
@Serializable
@SerialName("EnrichmentApiKeyDescriptor")
data class EnrichmentApiKeyDescriptor(
    val id: EnrichmentApiKeyId,
    val name: String,
    val demo: Boolean = false,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: EnrichmentApiKeyDescriptorIntrospection get() = EnrichmentApiKeyDescriptorIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /**
     * On the JVM the property getter would compile to isDemo() and clash with the function below,
     * so the getter is renamed isDemoKey there.
     */
    @get:JvmName("isDemoKey")
    val isDemo: Boolean get() = demo

    fun isDemo(): Boolean = demo
    /**
     * Emptiness depends on the id alone, so a descriptor that has a name but the default id still
     * counts as empty.
     */
    fun isEmpty(): Boolean = id == EnrichmentApiKeyIntrospection.defaultValue
    fun isNotEmpty(): Boolean = !isEmpty()

    companion object {
        val empty = EnrichmentApiKeyDescriptor(EnrichmentApiKeyIntrospection.defaultValue, "")
    }
}
