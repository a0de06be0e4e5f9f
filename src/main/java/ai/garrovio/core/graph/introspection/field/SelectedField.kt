/*
 * A source column together with a deletion flag. A removed column keeps its declaration instead of
 * being dropped from the list.
 */
package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.type.field.SelectedFieldIntrospection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A column of a source with whether the user removed it from the selection. */
@Serializable
@SerialName("SelectedField")
data class SelectedField(
    val field: FieldDeclaration,
    val isDeleted: Boolean = false,
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Described by SelectedFieldIntrospection, and it reports the Type kind.
     */
    override val introspectionDescriptor: SelectedFieldIntrospection get() = SelectedFieldIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
