/*
 * Runs an iterative depth-first search that keeps a stack with one iterator of outgoing targets
 * per node on the path, so long chains need no call-stack depth. Callers share ignoredLinks and
 * visited across start nodes to cover a whole graph.
 */
package ai.garrovio.core.graph.algorithms

/**
 * Depth-first search from [start]. An edge back to a node on the current [path] reports the cycle
 * from that node to the end of the path and is added to [ignoredLinks], which are never followed.
 * [onClose] gets every node once all its outgoing edges are explored (post-order). Nodes in
 * [visited] are not entered again, so sharing it between calls visits every node once.
 */
fun <T> depthFirstCycleSearch(
    graph: IDirectedGraph<T>,
    start: T,
    ignoredLinks: MutableSet<Pair<T, T>>,
    path: MutableList<T>,
    onCycleFoud: (Cycle<T>) -> Unit,
    onClose: (T) -> Unit,
    visited: MutableSet<T> = HashSet(),
) {
    if (!visited.add(start)) return
    // onPath also copies any nodes the caller already put on the path, so edges back into them
    // report cycles too.
    val onPath = HashSet(path)
    val pending = ArrayDeque<Iterator<T>>()
    val base = path.size
    path.add(start)
    onPath.add(start)
    pending.addLast(graph.outgoing(start).iterator())
    while (pending.isNotEmpty()) {
        // The path and the iterator stack grow together, so the last iterator always belongs to
        // the last node on the path.
        val from = path.last()
        val targets = pending.last()
        // All targets of from have been explored, so it leaves the path and onClose receives it.
        if (!targets.hasNext()) {
            pending.removeLast()
            path.removeAt(path.lastIndex)
            onPath.remove(from)
            onClose(from)
            continue
        }
        val to = targets.next()
        val link = from to to
        if (link in ignoredLinks) continue
        if (to in onPath) {
            ignoredLinks.add(link)
            // With path [a, b, c] and an edge c→b, the reported cycle is [b, c]. The copy stays
            // valid after the path changes.
            onCycleFoud(Cycle(path.subList(path.lastIndexOf(to), path.size).toList()))
        } else if (visited.add(to)) {
            path.add(to)
            onPath.add(to)
            pending.addLast(graph.outgoing(to).iterator())
        }
    }
    // Every node pushed here was popped, which leaves the caller's path as it was.
    check(path.size == base)
}
