/*
 * A private no-argument function object that returns its chart aggregation list as a typed array
 * on each call.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.graph.types.ChartAggregation

private class ChartNodeFunction1(
    private val receiver: List<ChartAggregation>
) : Function0<Array<ChartAggregation>> {
    override fun invoke(): Array<ChartAggregation> {
        return receiver.toTypedArray()
    }
}
