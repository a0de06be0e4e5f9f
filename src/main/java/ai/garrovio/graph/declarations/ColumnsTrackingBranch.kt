/*
 * Pairs two lists of NodeColumn, one held as forward and one as backward.
 */
package ai.garrovio.graph.declarations

data class ColumnsTrackingBranch(
    val forward: List<NodeColumn>,
    val backward: List<NodeColumn>
)
