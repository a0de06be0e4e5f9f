/*
 * Marker type joining the follow-up and compiled node contracts; it adds no members.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.compiled.CompiledNode

interface DeclaredDestinationNode : DeclaredFollowUpNode, CompiledNode {
}
