/*
 * Singleton property reference to MagicTransformNode.groupNodeId, typed as NodeId; get casts the
 * receiver to MagicTransformNode and reads that property.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeGroupNodeId : PropertyReference1Impl(MagicTransformNode::class.java, "groupNodeId", "getGroupNodeId()Lai/garrovio/types/identifiers/NodeId;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).groupNodeId
}
