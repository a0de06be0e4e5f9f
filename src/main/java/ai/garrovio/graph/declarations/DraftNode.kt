/*
 * Wraps an optional node: a null node marks the draft as added, and any other value marks it as
 * modified.
 */
package ai.garrovio.graph.declarations

import ai.garrovio.core.graph.node.Node
import kotlinx.serialization.Serializable

@Serializable
data class DraftNode(
    val originalNode: Node? = null,
) {
    val wasAdded get() = originalNode == null
    val wasModified get() = originalNode != null
}
