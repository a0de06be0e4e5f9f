/*
 * Serializable node change holding the node, its prior draft and whether the original was applied.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode
import kotlinx.serialization.Serializable

@Serializable
data class AppliedNode(
    override val node: Node,
    override val draftBefore: DraftNode?,
    val appliedOriginal: Boolean
) : NodeChange
