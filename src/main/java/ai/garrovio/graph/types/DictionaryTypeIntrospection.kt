/*
 * Describes DictionaryType for the introspection framework with a default value, one descriptor
 * per field and a factory for builders. Each descriptor pairs a DictionaryType property with the
 * introspection of its value type. List fields wrap an element introspection, so column references
 * and mapping entries are described recursively.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object DictionaryTypeIntrospection : TypeIntrospectionBase<DictionaryType>() {
  /**
   * The default has empty columns and mapping and takes isUpToDate from the Boolean
   * introspection's own default rather than from a literal.
   */
  override val defaultValue: DictionaryType = DictionaryType(
    columns = listOf(),
    mapping = listOf(),
    isUpToDate = BooleanTypeIntrospection.defaultValue
  )

  val columns: PropertyIntrospection<DictionaryType, List<ColumnReferenceExpression>> = addField(
    DictionaryType::columns,
    ListTypeIntrospection(ColumnReferenceExpressionIntrospection)
  )

  val mapping: PropertyIntrospection<DictionaryType, List<DictionaryEntryType>> = addField(
    DictionaryType::mapping,
    ListTypeIntrospection(DictionaryEntryTypeIntrospection)
  )

  val isUpToDate: PropertyIntrospection<DictionaryType, Boolean> = addField(
    DictionaryType::isUpToDate,
    BooleanTypeIntrospection
  )

  /**
   * Collects the three descriptors declared above, in the order they are declared in this object.
   */
  override val properties: List<PropertyIntrospection<DictionaryType, Any?>> = listOf(
    columns,
    mapping,
    isUpToDate
  )

  /**
   * Wraps the given value as the starting point the builder edits.
   */
  override fun createBuilder(value: DictionaryType): DictionaryTypeBuilder {
    return DictionaryTypeBuilder(value)
  }
}
