/*
 * Describes ColumnToDivide for the introspection layer. Each field is registered from its property
 * reference with the introspection of its value type. The default instance is assembled from those
 * types' defaults. The properties list and the builder factory let generic code read and rebuild
 * values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object ColumnToDivideIntrospection : TypeIntrospectionBase<ColumnToDivide>() {
  val columnToProcess =
    addField(
      ColumnToDivide::columnToProcess,
      ColumnReferenceExpressionIntrospection,
    )
  val resultColumnNames =
    addField(
      ColumnToDivide::resultColumnNames,
      ListTypeIntrospection(ColumnNameIntrospection),
      false,
    )

  override val defaultValue =
    ColumnToDivide(
      ColumnReferenceExpressionIntrospection.defaultValue,
      ListTypeIntrospection(ColumnNameIntrospection).defaultValue,
    )
  /**
   * The order follows the constructor parameters.
   */
  override val properties = listOf(columnToProcess, resultColumnNames)

  override fun createBuilder(value: ColumnToDivide) = ColumnToDivideBuilder(value)
}
