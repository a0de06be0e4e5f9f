/*
 * Pairs the label shown for a listed value with the value sent to the provider. Deduplication in
 * manualListValues looks only at the sent value, so when two labels share one value, only the
 * first is kept.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A listed parameter value: the text shown to the user and the value sent to the provider. */
@Serializable
@SerialName("FilteringValue")
data class FilteringValue(
    val displayValue: String,
    val enrichmentSpecificValue: String,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: FilteringValueIntrospection get() = FilteringValueIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
