/*
 * Gathers the problems reported for one node, keyed by scope path in first-report order, and
 * guards the map with its own lock so several threads may add reports. Every reader gets a fresh
 * copy, so reports added later do not change what a caller already holds, and each error or
 * warning check copies all highlighters first.
 */
package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.pointers.PathIdentity

/**
 * The highlighters of one node, grouped by the scope path they were reported at, in report order.
 */
class NodeHighlighters {
    private val byPath = LinkedHashMap<PathIdentity, MutableList<Highlighter>>()

    val highlighters: Map<PathIdentity, List<Highlighter>>
        get() = synchronized(byPath) { byPath.mapValues { it.value.toList() } }

    val allHighlighters: List<Highlighter>
        get() = synchronized(byPath) { byPath.values.flatten() }

    val errors: List<Highlighter> get() = allHighlighters.filter { it.isError }
    val warnings: List<Highlighter> get() = allHighlighters.filter { it.isWarning }

    fun addHighlighter(path: PathIdentity, highlighter: Highlighter) {
        synchronized(byPath) { byPath.getOrPut(path) { ArrayList() }.add(highlighter) }
    }

    fun hasErrors(): Boolean = allHighlighters.any { it.isError }
    fun hasWarnings(): Boolean = allHighlighters.any { it.isWarning }
}
