package ai.garrovio.core.graph.algorithms

/**
 * A closed path: every node has an edge to the next one, and the last node has an edge to the
 * first. A self-loop is a cycle of one node.
 */
data class Cycle<T>(val nodes: List<T>) : List<T> by nodes
