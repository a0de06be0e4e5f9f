/*
 * Property reference to SplitNode's integer x; get returns it boxed from a receiver cast to
 * SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeXProperty : PropertyReference1Impl(SplitNode::class.java, "x", "getX()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).x
}
