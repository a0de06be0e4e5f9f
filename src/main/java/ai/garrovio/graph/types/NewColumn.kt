/*
 * Serializable value for an output column: either a new name, or, with overwrite set, the existing
 * column in replacedField. It exposes its introspection descriptor and type kind to the framework.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * simpleName is declared in the body, so it is computed once at construction and left out of the
 * generated equals, hashCode, toString and copy.
 */
@Serializable
@SerialName("NewColumn")
data class NewColumn(
    val newFieldName: String,
    val replacedField: ColumnReferenceExpression = ColumnReferenceExpressionIntrospection.defaultValue,
    val overwrite: Boolean = false,
    val position: Int = -1
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: NewColumnIntrospection get() = NewColumnIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    // Name shown for the column: the replaced column's expression when overwriting, otherwise the new name.
    internal val simpleName: String = if (overwrite) replacedField.expression else newFieldName
}
