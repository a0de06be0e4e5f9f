/*
 * Holds one chart aggregation (its output column name, aggregation and color), serialized as
 * ChartAggregation and linked to the shared ChartAggregationIntrospection descriptor.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.types.graph.ChartColor
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("ChartAggregation")
data class ChartAggregation(
  val newColumnName: String,
  val aggregation: AggregationInvocation,
  val color: ChartColor,
) : SupportsIntrospection, TypeKindProvider {
  /**
   * Getter with no backing field, so kotlinx.serialization leaves it out.
   */
  override val introspectionDescriptor: ChartAggregationIntrospection get() = ChartAggregationIntrospection
  override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
