/*
 * A declared field with name, type, format and column id. Data class equality compares all four.
 * withoutId resets the id to the name, so FieldDeclaration("a", id = "c1").withoutId() equals
 * FieldDeclaration("a"). The type defaults to the primitive default and the format to an empty
 * string.
 */
package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.type.field.FieldDeclarationIntrospection
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.expression.PrimitiveType
import ai.garrovio.types.graph.field.IGarrovioField
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A field as a user declares it (a source schema, a SQL result): name, type, format and column id. */
@Serializable
@SerialName("FieldDeclaration")
data class FieldDeclaration(
    override val name: String,
    override val type: FieldType = PrimitiveType.getDefault(),
    override val format: String = "",
    override val id: String = name,
) : IGarrovioField, SupportsIntrospection, TypeKindProvider {
    /**
     * Introspection goes through FieldDeclarationIntrospection, and the field reports the Type
     * kind.
     */
    override val introspectionDescriptor: FieldDeclarationIntrospection get() = FieldDeclarationIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /** The same declaration with the default column id (its name), to compare fields regardless of their ids. */
    fun withoutId(): FieldDeclaration = copy(id = name)
}
