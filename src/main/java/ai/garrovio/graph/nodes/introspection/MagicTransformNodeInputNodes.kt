/*
 * Singleton property reference to MagicTransformNode.inputNodes, a java.util.List; get casts the
 * receiver and returns that list as is.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeInputNodes : PropertyReference1Impl(MagicTransformNode::class.java, "inputNodes", "getInputNodes()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).inputNodes
}
