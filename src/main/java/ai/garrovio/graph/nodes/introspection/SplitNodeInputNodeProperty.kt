/*
 * Reference to SplitNode.inputNode, whose getter signature names a NodeReference; get returns it
 * after casting the receiver to SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeInputNodeProperty : PropertyReference1Impl(SplitNode::class.java, "inputNode", "getInputNode()Lai/garrovio/core/graph/node/NodeReference;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).inputNode
}
