/*
 * Pairs the node a revert yields with the change state it leaves.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node

data class RevertResult(
    val resultNode: Node?,
    val toPutinChanges: ChangeInfo?
)
