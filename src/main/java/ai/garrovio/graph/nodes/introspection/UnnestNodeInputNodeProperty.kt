/*
 * A reference to UnnestNode.inputNode, whose getter returns a NodeReference. `get` casts its
 * receiver to UnnestNode, then reads the field.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeInputNodeProperty : PropertyReference1Impl(UnnestNode::class.java, "inputNode", "getInputNode()Lai/garrovio/core/graph/node/NodeReference;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).inputNode
    }
}
