/*
 * Holds a column reference paired with a list of result column names, which defaults to empty, and
 * serializes under a fixed type name. The plain-string form is computed once at construction.
 * Introspection is routed to ColumnToDivideIntrospection, which rebuilds instances through
 * ColumnToDivideBuilder.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ColumnToDivide")
data class ColumnToDivide(
  val columnToProcess: ColumnReferenceExpression,
  val resultColumnNames: List<ColumnName> = emptyList(),
) : SupportsIntrospection, TypeKindProvider {
  // Plain-string form of this type: the column expression and the result column names.
  internal val simplified =
    SimplifiedColumnToDivide(columnToProcess.expression, resultColumnNames.map { it.name })
  override val introspectionDescriptor get() = ColumnToDivideIntrospection
  override val typeKind get() = TypeKindEnum.Type
}
