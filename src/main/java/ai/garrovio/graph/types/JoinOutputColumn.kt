package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Represents one of the output columns from a join, with the column alias
 *
 * @property inputColumn The column that is part of the input of the join
 * @property outputColumn The output column name for the join
 */
@Serializable
@SerialName("JoinOutputColumn")
data class JoinOutputColumn(
    val inputColumn: ColumnReferenceExpression,
    val outputColumn: String
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Returns the shared singleton, so every instance reports the same descriptor.
     */
    override val introspectionDescriptor: JoinOutputColumnIntrospection
        get() = JoinOutputColumnIntrospection
    /**
     * Reported as a plain type kind, unlike enums, which have their own introspection.
     */
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
