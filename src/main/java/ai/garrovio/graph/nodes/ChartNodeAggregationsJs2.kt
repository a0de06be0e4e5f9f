/*
 * Wraps a list of chart aggregations as a no-argument function that returns them as an array.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.graph.types.ChartAggregation

internal class ChartNodeAggregationsJs2(
    private val receiver: List<ChartAggregation>
) : () -> Array<ChartAggregation> {
    override fun invoke(): Array<ChartAggregation> {
        return this.receiver.toTypedArray()
    }
}
