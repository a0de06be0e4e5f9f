/*
 * Reflective reference to SplitNode.delimiter, a PatternType; get casts the receiver to SplitNode,
 * so any other receiver throws.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeDelimiterProperty : PropertyReference1Impl(SplitNode::class.java, "delimiter", "getDelimiter()Lai/garrovio/graph/types/PatternType;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).delimiter
}
