/*
 * Label direction of a chart axis, with Horizontal as the default.
 */
package ai.garrovio.core.graph.introspection.kind.enums

/** Direction of the x-axis labels of a chart. */
enum class ChartLabelsDirection : HashedKind {
    Horizontal, Vertical;

    companion object {
        val default = Horizontal
    }
}
