/*
 * A property reference for UnionNode.groupNodeId. `get` casts its receiver to UnionNode, so any
 * other receiver type throws ClassCastException.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnionNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnionNodeGroupNodeIdProperty : PropertyReference1Impl(UnionNode::class.java, "groupNodeId", "getGroupNodeId()Lai/garrovio/types/identifiers/NodeId;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnionNode).groupNodeId
    }
}
