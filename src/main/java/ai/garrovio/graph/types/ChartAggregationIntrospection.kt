/*
 * Describes ChartAggregation's fields for introspection: each addField pairs a property with its
 * type's descriptor, and the properties list fixes their order.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.types.graph.ChartColor

object ChartAggregationIntrospection : TypeIntrospectionBase<ChartAggregation>() {
  /**
   * Plain string field, passed false and labelled "Column name" through the human-name property.
   */
  val newColumnName =
    addField(ChartAggregation::newColumnName, StringTypeIntrospection, false, properties = PropertiesBagMap(
      Property.humanName to "Column name"
    ))
  val aggregation = addField(ChartAggregation::aggregation, AggregationInvocationIntrospection)
  val color = addField(ChartAggregation::color, ChartColorIntrospection, false)

  /**
   * Built from each field type's own default, so it follows those descriptors.
   */
  override val defaultValue: ChartAggregation = ChartAggregation(
    StringTypeIntrospection.defaultValue,
    AggregationInvocationIntrospection.defaultValue,
    ChartColorIntrospection.defaultValue,
  )
  override val properties: List<PropertyIntrospection<ChartAggregation, Any?>> =
    listOf(newColumnName, aggregation, color)

  /**
   * Returns the concrete builder type, so callers get its typed vars.
   */
  override fun createBuilder(value: ChartAggregation): ChartAggregationBuilder {
    return ChartAggregationBuilder(value)
  }
}
