/*
 * Singleton property reference to the Int property MagicTransformNode.y; get casts the receiver
 * and returns y boxed.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeY : PropertyReference1Impl(MagicTransformNode::class.java, "y", "getY()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).y
}
