/*
 * A reference to UnionNode.inputNodes, whose getter returns a java.util.List. `get` reads it from
 * a receiver that must be a UnionNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnionNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnionNodeInputNodesProperty : PropertyReference1Impl(UnionNode::class.java, "inputNodes", "getInputNodes()Ljava/util/List;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnionNode).inputNodes
    }
}
