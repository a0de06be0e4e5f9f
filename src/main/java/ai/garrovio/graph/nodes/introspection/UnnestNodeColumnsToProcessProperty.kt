/*
 * A property reference for UnnestNode.columnsToProcess. `get` casts its receiver to UnnestNode and
 * returns the List from that getter.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.UnnestNode
import kotlin.jvm.internal.PropertyReference1Impl

internal object UnnestNodeColumnsToProcessProperty : PropertyReference1Impl(UnnestNode::class.java, "columnsToProcess", "getColumnsToProcess()Ljava/util/List;", 0) {
    @Suppress("UNCHECKED_CAST")
    override fun get(receiver: Any?): Any? {
        return (receiver as UnnestNode).columnsToProcess
    }
}
