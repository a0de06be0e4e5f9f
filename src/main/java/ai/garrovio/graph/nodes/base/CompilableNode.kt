/*
 * Declares the one step a commit uses to turn a graph node into its compiled form, given the
 * commit context.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.graph.node.Node
import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.graph.declared.commit.CommitContext

/**
 * A node that the commit compiles into a declared node.
 */
interface CompilableNode : Node {
    fun compile(commitContext: CommitContext): CompiledNode
}
