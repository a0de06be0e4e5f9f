/*
 * A typed field with an optional description, used as a field a language model should produce. It
 * converts to FieldElement and can be built from any IGarrovioFieldWithDescription. It reports the
 * Type kind and AIFieldDeclarationIntrospection.
 */
package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.type.field.AIFieldDeclarationIntrospection
import ai.garrovio.types.graph.expression.FieldElement
import ai.garrovio.types.graph.expression.FieldType
import ai.garrovio.types.graph.field.IGarrovioFieldWithDescription
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A field a language model is asked to produce; [description] tells the model what it holds. */
@Serializable
@SerialName("AIFieldDeclaration")
data class AIFieldDeclaration(
    override val name: String,
    override val type: FieldType,
    override val description: String? = null,
) : IGarrovioFieldWithDescription, SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: AIFieldDeclarationIntrospection get() = AIFieldDeclarationIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    /**
     * Passes name, type and description unchanged. A null description stays null.
     */
    fun toFieldElement(): FieldElement = FieldElement(name, type, description)

    companion object {
        // Copies only name, type and description. Any other data of the source field is not
        // carried over.
        fun build(field: IGarrovioFieldWithDescription): AIFieldDeclaration = AIFieldDeclaration(field.name, field.type, field.description)
    }
}
