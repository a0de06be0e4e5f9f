/*
 * A reference to UnnestNode.groupNodeId, whose getter returns a NodeId. A receiver that is not an
 * UnnestNode makes `get` throw ClassCastException.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeGroupNodeIdProperty : PropertyReference1Impl(UnnestNode::class.java, "groupNodeId", "getGroupNodeId()Lai/garrovio/types/identifiers/NodeId;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).groupNodeId
    }
}
