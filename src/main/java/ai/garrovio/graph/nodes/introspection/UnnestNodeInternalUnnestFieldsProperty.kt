/*
 * A property reference for UnnestNode.internalUnnestFields, which is List-typed per its
 * descriptor. `get` casts its receiver to UnnestNode and returns that list.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeInternalUnnestFieldsProperty : PropertyReference1Impl(UnnestNode::class.java, "internalUnnestFields", "getInternalUnnestFields()Ljava/util/List;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).internalUnnestFields
    }
}
