/*
 * Provides a property-reference object for SplitNode.columnsToProcess, a List getter; get casts
 * its receiver to SplitNode and reads that list.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeColumnsToProcessProperty : PropertyReference1Impl(SplitNode::class.java, "columnsToProcess", "getColumnsToProcess()Ljava/util/List;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).columnsToProcess
}
