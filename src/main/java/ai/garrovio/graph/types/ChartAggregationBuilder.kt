/*
 * Lets callers change a ChartAggregation field by field through delegated vars, after which build
 * returns the result.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.types.graph.ChartColor

@ElementBuilderMarker
class ChartAggregationBuilder(type: ChartAggregation) :
  ElementBuilder<ChartAggregation>(type, ChartAggregationIntrospection) {
  var newColumnName by TPropertyDelegate<String>()
  var aggregation by TPropertyDelegate<AggregationInvocation>()
  var color by TPropertyDelegate<ChartColor>()

  /**
   * An unchanged builder hands back the original element; otherwise each field is read by a string
   * key that follows the property names above.
   */
  override fun build(): ChartAggregation = if (hasChanges()) {
    ChartAggregation(
      getValue("newColumnName") as String,
      getValue("aggregation") as AggregationInvocation,
      getValue("color") as ChartColor,
    )
  } else {
    baseElement
  }
}
