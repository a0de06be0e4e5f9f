/*
 * A directed graph given by its nodes and each node's outgoing edge targets.
 */
package ai.garrovio.core.graph.algorithms

interface IDirectedGraph<T> {
    val nodes: Collection<T>

    /** The targets of the edges that leave [element]. */
    fun outgoing(element: T): Collection<T>
}
