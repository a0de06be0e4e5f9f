package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A reference to a column used in a "Group By" clause,
 * optionally including a totals row for that grouping.
 *
 * @property column The [ColumnReferenceExpression] to group by.
 * @property isTotals When `true`, a totals row is included for this grouping.
 */
@Serializable
@SerialName(value = "GroupByColumnReference")
public data class GroupByColumnReference constructor(
    public val column: ColumnReferenceExpression,
    public val isTotals: Boolean = false
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Returns the shared singleton, so every instance reports the same descriptor.
     */
    override val introspectionDescriptor: GroupByColumnReferenceIntrospection
        get() = GroupByColumnReferenceIntrospection

    /**
     * Always reports Type, whatever the column or totals flag holds.
     */
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
