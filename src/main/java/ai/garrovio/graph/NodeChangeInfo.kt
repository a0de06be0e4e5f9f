/*
 * Serializable node change with no original node; @Polymorphic lets node serialize as any Node
 * subtype.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode
import kotlinx.serialization.Polymorphic
import kotlinx.serialization.Serializable

@Serializable
data class NodeChangeInfo(
    @Polymorphic
    override val node: Node,
    override val draftBefore: DraftNode?,
) : NodeChange
