/*
 * Sealed serializable contract for node change records: a node plus its optional prior draft.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode
import kotlinx.serialization.Serializable

@Serializable
sealed interface NodeChange {
    val draftBefore: DraftNode?
    val node: Node
}
