/*
 * Shared contract for nodes that aggregate or reshape one upstream input and list the earlier
 * fields they use, which are also exposed as a typed array.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.NodeReference
import ai.garrovio.core.graph.node.NodeReferenceIntrospection
import ai.garrovio.core.graph.node.compiled.CompiledJSNode
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.graph.nodes.ChartNode
import ai.garrovio.graph.nodes.GroupByNode
import ai.garrovio.graph.nodes.PivotNode
import ai.garrovio.graph.nodes.UnpivotNode

interface DeclaredComplexNode:
    CompiledJSNode,
    CompiledNode {

    val usedPreviousFields: List<String>

    val usedPreviousFieldsJs: Array<String>
        get() = usedPreviousFields.toTypedArray()

    val inputNode: NodeReference
        get() = with(declaration) {
            // Only chart, group-by, pivot and unpivot declarations supply an input; any other
            // declaration yields the introspection default reference.
            when(this) {
                is ChartNode -> inputNode
                is GroupByNode -> inputNode
                is PivotNode -> inputNode
                is UnpivotNode -> inputNode
                else -> NodeReferenceIntrospection.defaultValue
            }
        }

}
