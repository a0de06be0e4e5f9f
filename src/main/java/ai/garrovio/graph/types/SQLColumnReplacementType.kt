/*
 * Serializable value tying a column id of an input node to its replacement text; it reports
 * SQLColumnReplacementTypeIntrospection as its descriptor and Type as its kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.identifiers.NodeId

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name decouples the encoded type name from the package path.
 */
@Serializable
@SerialName("SQLColumnReplacementType")
data class SQLColumnReplacementType(
	val inputNode: NodeId,
	val columnId: String,
	val replacement: String
): SupportsIntrospection, TypeKindProvider {
	override val introspectionDescriptor: SQLColumnReplacementTypeIntrospection
		get() = SQLColumnReplacementTypeIntrospection
	override val typeKind: TypeKindEnum
		get() = TypeKindEnum.Type
}
