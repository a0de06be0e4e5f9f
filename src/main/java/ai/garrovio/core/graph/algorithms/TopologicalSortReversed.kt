/*
 * Runs the cycle search from every node with shared visited and ignoredLinks sets and a fresh path
 * per start. Nodes are collected as they close, and cycles are discarded.
 */
package ai.garrovio.core.graph.algorithms

/**
 * Every node after the targets of its outgoing edges (depth-first post-order); edges that close a
 * cycle are ignored.
 */
fun <T> topologicalSortReversed(graph: IDirectedGraph<T>): List<T> {
    val result = ArrayList<T>(graph.nodes.size)
    val visited = HashSet<T>()
    val ignoredLinks = HashSet<Pair<T, T>>()
    for (node in graph.nodes) {
        depthFirstCycleSearch(graph, node, ignoredLinks, ArrayList(), {}, { result.add(it) }, visited)
    }
    return result
}
