/*
 * Property reference for SplitNode's String name; get casts the receiver and returns that name,
 * throwing on a non-SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeNameProperty : PropertyReference1Impl(SplitNode::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).name
}
