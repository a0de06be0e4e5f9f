/*
 * Holds a name, description, schema text and strict flag, each defaulting to its introspection
 * type's default value, and is serialized under the fixed name "AIPromptedSchemaDescriptor". It
 * reports itself as a Type kind and points to its introspection descriptor. Its appendHash feeds
 * all four fields into a HashedIdBuilder.
 */
package ai.garrovio.graph.nodes.descriptors

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AIPromptedSchemaDescriptor")
data class AIPromptedSchemaDescriptor(
	val name: String = StringTypeIntrospection.defaultValue,
	val description: String = StringTypeIntrospection.defaultValue,
	val schema: String = StringTypeIntrospection.defaultValue,
	val strict: Boolean = BooleanTypeIntrospection.defaultValue,
) : ProvidesHashedId,SupportsIntrospection,TypeKindProvider
{
	override val introspectionDescriptor get() = AIPromptedSchemaDescriptorIntrospection

	override val typeKind get() = TypeKindEnum.Type

	// Adding a field to the class without appending it here leaves that field out of the hashed
	// id.
	override fun appendHash(builder: HashedIdBuilder)
	{
		builder.appendHash(name)
		builder.appendHash(description)
		// the schema text contributes only its hash code
		builder.appendHash(schema.hashCode())
		builder.appendHash(strict)
	}

	companion object
	{
		// Shared instance built entirely from the defaults.
		val empty = AIPromptedSchemaDescriptor()
	}
}
