/*
 * Property reference for SplitNode.groupNodeId, typed NodeId by its JVM signature; get reads it
 * from a receiver cast to SplitNode.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeGroupNodeIdProperty : PropertyReference1Impl(SplitNode::class.java, "groupNodeId", "getGroupNodeId()Lai/garrovio/types/identifiers/NodeId;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).groupNodeId
}
