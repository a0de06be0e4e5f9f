/*
 * Holds the structured-output setting: a list of manually declared fields, a prompted JSON schema,
 * and a flag choosing between them. appendHash feeds all three into a HashedIdBuilder.
 * useManualFields and isEmpty decide which source is in effect.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.field.AIFieldDeclaration
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.type.field.AIFieldDeclarationIntrospection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * SerialName fixes the serialized type name independently of the package.
 */
@Serializable
@SerialName("AIStructuredOutputDescriptor")
data class AIStructuredOutputDescriptor(
    val manualFields: List<AIFieldDeclaration> = emptyList(),
    val promptedSchema: AIPromptedSchemaDescriptor = AIPromptedSchemaDescriptor.empty,
    val manualFieldsUsed: Boolean = true,
) : ProvidesHashedId, SupportsIntrospection, TypeKindProvider {

    override val introspectionDescriptor get() = AIStructuredOutputDescriptorIntrospection

    val manualFieldIntrospectionDescriptor get() = AIFieldDeclarationIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    /**
     * manualFieldsUsed is hashed too, so toggling it alone changes the id. Manual fields are
     * hashed first and in list order, so reordering them changes the id.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        manualFields.forEach(builder::appendHash)
        builder.appendHash(promptedSchema)
        builder.appendHash(manualFieldsUsed)
    }

    /**
     * The flag alone is not enough: with manualFieldsUsed true and an empty list, this is false
     * and the prompted schema applies.
     */
    fun useManualFields(): Boolean = manualFieldsUsed && manualFields.isNotEmpty()

    /**
     * With manualFieldsUsed false, two manual fields and a blank schema, this returns true, since
     * the manual fields are ignored.
     */
    fun isEmpty(): Boolean {
        if (useManualFields()) {
            return false
        }

        return promptedSchema.schema.isBlank()
    }

    companion object {
        /**
         * All defaults apply: no manual fields, the empty prompted schema, and the flag true, so
         * useManualFields() is false here.
         */
        val empty = AIStructuredOutputDescriptor()
    }
}
