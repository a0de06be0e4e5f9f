/*
 * Carries the chart settings for a run destination: chart type, aggregation list, category column,
 * titles, label direction and label and legend flags, each with a default so an instance can be
 * built with no arguments. Equality and hashing are written by hand so that two instances whose
 * aggregation arrays hold equal elements compare equal, which the generated data-class versions
 * would not do for an array property.
 */
package ai.garrovio.graph.api.run

import ai.garrovio.core.graph.introspection.kind.enums.ChartLabelsDirection
import ai.garrovio.core.graph.introspection.kind.enums.ChartType
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.types.ChartAggregation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name sets the name used in serialized output instead of the class's qualified name.
 */
@Serializable
@SerialName("ai.garrovio.api.run.ChartDestinationMeta")
data class ChartDestinationMeta(
  val chartType: ChartType? = null,
  val aggregations: Array<ChartAggregation> = arrayOf(),
  val categories: ColumnReferenceExpression =
    ColumnReferenceExpressionIntrospection.defaultValue,
  val customTitle: String = "",
  val customXTitle: String = "",
  val customYTitle: String = "",
  val xLabelsDirection: ChartLabelsDirection = ChartLabelsDirection.default,
  val showLabels: Boolean = false,
  val showLegend: Boolean = false,
) : DestinationMeta {

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other == null) return false
    if (other !is ChartDestinationMeta) return false

    if (chartType != other.chartType) return false
    if (customTitle != other.customTitle) return false
    if (customXTitle != other.customXTitle) return false
    if (customYTitle != other.customYTitle) return false
    if (xLabelsDirection != other.xLabelsDirection) return false
    if (showLabels != other.showLabels) return false
    if (showLegend != other.showLegend) return false
    // Arrays are compared by content, not by reference
    if (!aggregations.contentEquals(other.aggregations)) return false
    return categories == other.categories
  }

  /**
   * Must stay consistent with equals: it mixes the same nine properties, with contentHashCode for
   * the array, using the usual multiply-by-31 chaining, and a null chartType contributes 0.
   */
  override fun hashCode(): Int {
    var result = chartType?.hashCode() ?: 0
    result = 31 * result + aggregations.contentHashCode()
    result = 31 * result + categories.hashCode()
    result = 31 * result + customTitle.hashCode()
    result = 31 * result + customXTitle.hashCode()
    result = 31 * result + customYTitle.hashCode()
    result = 31 * result + xLabelsDirection.hashCode()
    result = 31 * result + showLabels.hashCode()
    result = 31 * result + showLegend.hashCode()
    return result
  }
}
