/*
 * Immutable serializable value holding two split settings: whether to construct an array and how
 * many columns. It points to SplitOutputColumnsSpecsTypeIntrospection as its descriptor and
 * reports TypeKindEnum.Type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("SplitOutputColumnsSpecsType")
data class SplitOutputColumnsSpecsType(
    override val constructArray: Boolean,
    override val numberOfColumns: Int,
) : SupportsIntrospection, OutputColumnsSpecsType {
    override val introspectionDescriptor get() = SplitOutputColumnsSpecsTypeIntrospection
    override val typeKind get() = TypeKindEnum.Type
}
