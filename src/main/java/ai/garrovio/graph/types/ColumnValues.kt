/*
 * A serializable value that pairs one FieldToSortBy source column with a list of value
 * expressions, and links itself to the ColumnValuesIntrospection descriptor and the Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.ValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ColumnValues")
data class ColumnValues(
    val sourceColumn: FieldToSortBy,
    val values: List<ValueExpression>
) : SupportsIntrospection,
    TypeKindProvider {
    /**
     * Returns the shared singleton, so every instance reports the same descriptor.
     */
    override val introspectionDescriptor: ColumnValuesIntrospection
        get() = ColumnValuesIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
