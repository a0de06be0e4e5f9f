/*
 * Immutable serializable record pairing a source column reference, a field declaration and a JSON
 * path, with an expand flag that is off by default; it exposes a shared introspection descriptor
 * and reports its kind as Type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The fixed serial name keeps serialized data independent of the class's package and name.
 */
@Serializable
@SerialName("InternalNewFieldWithJsonRecord")
data class InternalNewFieldWithJsonRecord(
	val sourceColumn: ColumnReferenceExpression,
	val field: FieldDeclaration,
	val path: JsonPathExpression,
	val shouldExpand: Boolean = false,
) : SupportsIntrospection, TypeKindProvider {
	/**
	 * Every instance returns the same singleton descriptor.
	 */
	override val introspectionDescriptor: InternalNewFieldWithJsonRecordIntrospection
		get() = InternalNewFieldWithJsonRecordIntrospection

	override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
