/*
 * A reference to UnnestNode.unnestFields, which is List-typed. `get` casts the receiver to
 * UnnestNode and then returns the field.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeUnnestFieldsProperty : PropertyReference1Impl(UnnestNode::class.java, "unnestFields", "getUnnestFields()Ljava/util/List;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).unnestFields
    }
}
