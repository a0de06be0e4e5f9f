/*
 * Property reference to the boolean SplitNode.ignoreCase; get returns it boxed after casting the
 * receiver to SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeIgnoreCaseProperty : PropertyReference1Impl(SplitNode::class.java, "ignoreCase", "getIgnoreCase()Z", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).ignoreCase
}
