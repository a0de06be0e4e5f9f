/*
 * A reference to UnnestNode.name, whose getter returns a String. A null receiver makes `get` throw
 * NullPointerException.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeNameProperty : PropertyReference1Impl(UnnestNode::class.java, "name", "getName()Ljava/lang/String;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).name
    }
}
