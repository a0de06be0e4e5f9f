/*
 * Singleton property reference to MagicTransformNode.requestDescriptor, typed as
 * AINodeRequestConfigDescriptor; get casts the receiver to MagicTransformNode and returns that
 * descriptor.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeRequestDescriptor : PropertyReference1Impl(MagicTransformNode::class.java, "requestDescriptor", "getRequestDescriptor()Lai/garrovio/graph/nodes/descriptors/AINodeRequestConfigDescriptor;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).requestDescriptor
}
