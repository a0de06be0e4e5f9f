/*
 * Singleton property reference to the String property MagicTransformNode.name; get casts the
 * receiver and returns its name.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeName : PropertyReference1Impl(MagicTransformNode::class.java, "name", "getName()Ljava/lang/String;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).name
}
