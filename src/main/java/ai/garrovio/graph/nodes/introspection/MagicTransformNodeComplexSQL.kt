/*
 * Singleton property reference to MagicTransformNode.complexSQL, typed as SQLType; get casts the
 * receiver and returns its complexSQL value.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.MagicTransformNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object MagicTransformNodeComplexSQL : PropertyReference1Impl(MagicTransformNode::class.java, "complexSQL", "getComplexSQL()Lai/garrovio/graph/types/SQLType;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as MagicTransformNode).complexSQL
}
