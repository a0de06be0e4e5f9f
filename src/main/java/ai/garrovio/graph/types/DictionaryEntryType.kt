/*
 * Holds one dictionary entry that maps a list of input expressions to a single output expression.
 * It is serializable with kotlinx and reports its introspection descriptor, kind and type id.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("DictionaryEntryType")
data class DictionaryEntryType(
	val inputValues: List<PrimitiveValueExpression>,
	val outputValue: PrimitiveValueExpression,
) : SupportsIntrospection, TypeKindProvider {

	override val introspectionDescriptor: DictionaryEntryTypeIntrospection
		get() = DictionaryEntryTypeIntrospection

	override val typeKind: TypeKindEnum
		get() = TypeKindEnum.Type

	override val typeId: String
		get() = "DictionaryEntry"
}
