/*
 * A reference to UnnestNode.y, whose getter returns an int. The untyped `get` hands it back boxed.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeYProperty : PropertyReference1Impl(UnnestNode::class.java, "y", "getY()I", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).y
    }
}
