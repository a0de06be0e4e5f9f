package ai.garrovio.core.graph.algorithms

/**
 * [sorted] puts the source of every edge before its target, except for edges that close a cycle.
 * [cycles] holds, for every edge that lies on a cycle, one cycle through that edge.
 */
data class SortedGraph<T>(val sorted: List<T>, val cycles: List<Cycle<T>>)
