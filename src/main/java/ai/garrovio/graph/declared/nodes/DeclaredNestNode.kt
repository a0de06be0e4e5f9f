/*
 * Gives both nest node classes one common type that is both a follow-up node and a compiled node.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.compiled.CompiledNode

interface DeclaredNestNode :
    DeclaredFollowUpNode,
    CompiledNode
