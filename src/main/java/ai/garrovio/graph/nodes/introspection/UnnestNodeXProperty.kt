/*
 * A reference to UnnestNode.x, whose getter returns a primitive int. `get` returns it boxed as
 * Any?.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeXProperty : PropertyReference1Impl(UnnestNode::class.java, "x", "getX()I", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).x
    }
}
