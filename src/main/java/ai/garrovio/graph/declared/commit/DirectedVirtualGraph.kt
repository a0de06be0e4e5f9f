/*
 * Adapts a node collection and an edge function to IDirectedGraph, calling the function on every
 * outgoing lookup.
 */
package ai.garrovio.graph.declared.commit

import ai.garrovio.core.graph.algorithms.IDirectedGraph

internal class DirectedVirtualGraph<T>(
    override val nodes: Collection<T>,
    val outgoingProvider: (T) -> Collection<T>
) : IDirectedGraph<T> {
    override fun outgoing(element: T): Collection<T> {
        return outgoingProvider(element)
    }
}
