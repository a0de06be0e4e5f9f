/*
 * A reference to UnionNode.unitedColumns, whose descriptor says the getter returns a List. `get`
 * casts the receiver and then returns that list.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnionNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnionNodeUnitedColumnsProperty : PropertyReference1Impl(UnionNode::class.java, "unitedColumns", "getUnitedColumns()Ljava/util/List;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnionNode).unitedColumns
    }
}
