/*
 * Serializable record that pairs a JSON path expression with the field declarations it produces,
 * where resultFields defaults to empty. It reports itself as a Type kind and names
 * NewFieldWithJsonRecordIntrospection as its descriptor.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.field.FieldDeclaration
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The explicit serial name keeps the serialized name fixed even if the class is renamed or moved.
 */
@SerialName("NewFieldWithJsonRecord")
@Serializable
public data class NewFieldWithJsonRecord(
    val path: JsonPathExpression,
    val resultFields: List<FieldDeclaration> = emptyList()
) : SupportsIntrospection, TypeKindProvider {
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
    override val introspectionDescriptor: NewFieldWithJsonRecordIntrospection get() = NewFieldWithJsonRecordIntrospection
}
