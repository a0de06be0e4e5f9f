package ai.garrovio.graph.nodes.base

import ai.garrovio.graph.ElementFactory
import ai.garrovio.graph.GraphTransaction
import ai.garrovio.graph.declared.CompiledGraph

/**
 * this is for nodes supporting edits to them/expanding them during compilation
 */
interface UpdatableCompilableNode : CompilableNode {
    /**
     * edit to enlarge the node during compilation as needed
     */
    fun updateWhenCompiling(
        transaction: GraphTransaction,
        compiledGraph: CompiledGraph,
        elementFactory: ElementFactory,
    ): CompilableNode
}
