package ai.garrovio.core.graph.node.compiled

/** Marks a compiled node that exposes array views of its lists (for JavaScript callers). */
interface CompiledJSNode
