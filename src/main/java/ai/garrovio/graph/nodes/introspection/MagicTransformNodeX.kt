/*
 * Singleton property reference to the Int property MagicTransformNode.x; get casts the receiver
 * and returns x boxed.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeX : PropertyReference1Impl(MagicTransformNode::class.java, "x", "getX()I", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).x
}
