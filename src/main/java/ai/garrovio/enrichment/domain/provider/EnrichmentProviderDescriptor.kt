/*
 * Identifies an enrichment provider. Only the id is serialized, because name and commonHeaders are
 * @Transient and come back as their defaults after decoding. Data-class equality still compares
 * all three fields, so a decoded descriptor is not equal to the registered one with the same id.
 * isDefault depends on the id alone.
 */
package ai.garrovio.enrichment.domain.provider

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.node.api.ApiHeaderPair
import ai.garrovio.types.identifiers.EnrichmentProviderId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * An enrichment provider. Nodes store only its [id]; the [name] and the headers sent with every
 * query of the provider come from the descriptor registered with the enrichment compiler.
 */
@Serializable
@SerialName("EnrichmentProviderDescriptor")
data class EnrichmentProviderDescriptor(
    val id: EnrichmentProviderId,
    @Transient val name: String = "",
    @Transient val commonHeaders: List<ApiHeaderPair> = emptyList(),
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: EnrichmentProviderDescriptorIntrospection get() = EnrichmentProviderDescriptorIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /**
     * Renamed on the JVM so that the getter does not clash with the isDefault() function below.
     */
    @get:JvmName("isDefaultProvider")
    val isDefault: Boolean get() = id.isEmpty()

    fun isDefault(): Boolean = isDefault
}
