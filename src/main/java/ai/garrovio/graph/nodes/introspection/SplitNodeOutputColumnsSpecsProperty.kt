/*
 * Property reference to SplitNode.outputColumnsSpecs, typed SplitOutputColumnsSpecsType in its
 * signature; get reads it from a receiver cast to SplitNode and fails on anything else.
 */
package ai.garrovio.graph.nodes.introspection

import ai.garrovio.graph.nodes.SplitNode

import kotlin.jvm.internal.PropertyReference1Impl

internal object SplitNodeOutputColumnsSpecsProperty : PropertyReference1Impl(SplitNode::class.java, "outputColumnsSpecs", "getOutputColumnsSpecs()Lai/garrovio/graph/types/SplitOutputColumnsSpecsType;", 0) {
    override fun get(receiver: Any?): Any? = (receiver as SplitNode).outputColumnsSpecs
}
