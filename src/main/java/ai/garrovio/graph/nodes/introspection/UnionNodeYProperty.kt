/*
 * A reference to UnionNode.y, whose getter returns an int. The value comes back boxed through the
 * untyped `get`.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnionNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnionNodeYProperty : PropertyReference1Impl(UnionNode::class.java, "y", "getY()I", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnionNode).y
    }
}
