/*
 * Serializable record of two output-column settings, whether to construct an array and how many
 * columns, that points to its introspection object and reports its kind as Type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized type name, so renaming the class leaves stored data readable.
 */
@Serializable
@SerialName("ExtractOutputColumnsSpecsType")
data class ExtractOutputColumnsSpecsType(
  override val constructArray: Boolean,
  override val numberOfColumns: Int,
) : SupportsIntrospection, TypeKindProvider, OutputColumnsSpecsType {
  override val introspectionDescriptor: ExtractOutputColumnsSpecsTypeIntrospection
    get() = ExtractOutputColumnsSpecsTypeIntrospection

  override val typeKind
    get() = TypeKindEnum.Type
}
