/*
 * Collects the per-node highlighters of a whole graph and derives the error and warning maps
 * afresh on every read, from each node's current lists, rather than caching them.
 */
package ai.garrovio.core.highlighter

import ai.garrovio.types.identifiers.NodeId

/**
 * The highlighters of every node of a compiled graph. Nodes without any highlighter are left out
 * of [errors] and [warnings].
 */
class HighlighterContainer(val nodes: Map<NodeId, NodeHighlighters> = emptyMap()) {
    /**
     * Example: a node whose highlighters are all warnings appears in warnings but not in errors.
     */
    val errors: Map<NodeId, List<Highlighter>>
        get() = nodes.mapValues { it.value.errors }.filterValues { it.isNotEmpty() }

    val warnings: Map<NodeId, List<Highlighter>>
        get() = nodes.mapValues { it.value.warnings }.filterValues { it.isNotEmpty() }
}
