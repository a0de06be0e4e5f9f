/*
 * A property reference for UnnestNode.unnestKind, whose getter returns an UnnestKind. `get` casts
 * its receiver to UnnestNode, so other types throw ClassCastException.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeUnnestKindProperty : PropertyReference1Impl(UnnestNode::class.java, "unnestKind", "getUnnestKind()Lai/garrovio/core/graph/introspection/kind/enums/UnnestKind;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).unnestKind
    }
}
