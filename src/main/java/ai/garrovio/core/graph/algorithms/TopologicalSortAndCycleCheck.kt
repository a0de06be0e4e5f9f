/*
 * Orders the nodes by decreasing depth-first finish time. It then labels strongly connected
 * components with Kosaraju's second pass over the reversed edges, and walks each edge inside a
 * component to report one shortest cycle that covers it.
 */
package ai.garrovio.core.graph.algorithms

/**
 * Sorts the nodes so that every edge goes forward, except edges inside strongly connected
 * components, and reports a cycle through every edge that lies on one.
 */
fun <T> IDirectedGraph<T>.topologicalSortAndCycleCheck(): SortedGraph<T> {
    // Reversing the post-order gives decreasing finish order, which the component pass needs.
    val sorted = topologicalSortReversed(this).asReversed()
    // Kosaraju: in decreasing finish order, the reverse edges reachable from a node form its component.
    val incoming = HashMap<T, MutableList<T>>()
    for (node in nodes) for (target in outgoing(node)) incoming.getOrPut(target) { ArrayList() }.add(node)
    val component = HashMap<T, Int>()
    for (root in sorted) {
        if (root in component) continue
        val stack = ArrayDeque(listOf(root))
        // The id is the count of nodes labelled so far, so ids are distinct but not consecutive.
        // After a first component of three nodes, the next root gets 3.
        component[root] = component.size
        val id = component.getValue(root)
        while (stack.isNotEmpty()) {
            incoming[stack.removeLast()]?.forEach { if (it !in component) { component[it] = id; stack.addLast(it) } }
        }
    }
    val cycles = ArrayList<Cycle<T>>()
    val covered = HashSet<Pair<T, T>>()
    for (from in sorted) for (to in outgoing(from)) {
        // An edge between components lies on no cycle, and an edge already on a reported cycle
        // needs no other.
        if (component[from] != component[to] || (from to to) in covered) continue
        // A shortest path from to back to from, inside the component, plus the edge from→to closes
        // the cycle. A self-loop gives [from].
        val cycle = Cycle(shortestPath(to, from) { n -> outgoing(n).filter { component[it] == component[from] } })
        // The modulo joins the last node back to the first, so for [b, a] both edges b→a and a→b
        // are covered.
        cycle.forEachIndexed { i, n -> covered.add(n to cycle[(i + 1) % cycle.size]) }
        cycles.add(cycle)
    }
    return SortedGraph(sorted, cycles)
}

/** Breadth-first path from [from] to [to], both included; [from] alone when they are equal. */
private fun <T> shortestPath(from: T, to: T, next: (T) -> Collection<T>): List<T> {
    val parent = HashMap<T, T>()
    val queue = ArrayDeque(listOf(from))
    val seen = hashSetOf(from)
    // Stops once to has a parent or the queue runs out; when from equals to, no search is run.
    while (queue.isNotEmpty() && to !in parent && from != to) {
        val node = queue.removeFirst()
        for (n in next(node)) if (seen.add(n)) { parent[n] = node; queue.addLast(n) }
    }
    val path = arrayListOf(to)
    // getValue throws if to was never reached, so to must be reachable through next. The caller
    // ensures this by searching within one component.
    while (path.last() != from) path.add(parent.getValue(path.last()))
    return path.asReversed()
}
