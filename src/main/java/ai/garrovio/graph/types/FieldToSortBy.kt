package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * TODO: Validations:
 *       Usually should also have:
 *         - already added group by
 *         - sortKind != none
 *       Should check that:
 *         - column reference leads to field
 *         - leads to the same object as expression
 *       validation should check against configuration:
 *         - maximum number of sorts
 */
@SerialName("FieldToSortBy")
@Serializable
data class FieldToSortBy(
    val sourceColumn: ColumnReferenceExpression,
    val sortKind: SortKind,
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Computed once at construction. Declared in the body, so it is not part of equals, hashCode
     * or copy. It holds the wrapped expression, not the ColumnReferenceExpression itself.
     */
    internal val simplified: SimplifiedFieldToSortBy = SimplifiedFieldToSortBy(
        column = sourceColumn.expression,
        sortKind = sortKind
    )
    
    /**
     * Getter returns the shared singleton, so every instance reports the same descriptor.
     */
    override val introspectionDescriptor: FieldToSortByIntrospection get() = FieldToSortByIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
