/*
 * Singleton property reference to MagicTransformNode.resultFields, a java.util.List; get casts the
 * receiver and returns that list.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeResultFields : PropertyReference1Impl(MagicTransformNode::class.java, "resultFields", "getResultFields()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).resultFields
}
