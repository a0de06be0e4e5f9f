/*
 * Property reference to SplitNode's integer y; get returns it boxed from a receiver cast to
 * SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeYProperty : PropertyReference1Impl(SplitNode::class.java, "y", "getY()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).y
}
