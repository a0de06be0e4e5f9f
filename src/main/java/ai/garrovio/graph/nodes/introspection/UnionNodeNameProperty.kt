/*
 * A String-typed reference to UnionNode.name. `get` throws NullPointerException for a null
 * receiver and ClassCastException for non-UnionNode ones.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnionNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnionNodeNameProperty : PropertyReference1Impl(UnionNode::class.java, "name", "getName()Ljava/lang/String;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnionNode).name
    }
}
