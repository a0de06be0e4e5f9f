/*
 * Serializable node change that keeps the original node beside the new node and the prior draft.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

@Serializable
data class ModifiedNode(
    @Polymorphic val original: Node,
    @Polymorphic override val node: Node,
    override val draftBefore: DraftNode?,
): NodeChange
