/*
 * Gives any node fed by exactly one upstream table a default dependsOn that holds just that table.
 */
package ai.garrovio.graph.declared.nodes

import ai.garrovio.core.graph.node.compiled.CompiledNode
import ai.garrovio.core.graph.node.compiled.CompiledNodeReference
import ai.garrovio.core.graph.node.compiled.CompiledNodeReferenceBase

interface DeclaredFollowUpNode : CompiledNode {
  val dependsOnTable: CompiledNodeReference

  /**
   * Builds a new one-element list on each read.
   */
  override val dependsOn: Iterable<CompiledNodeReferenceBase>
    get() = listOf(dependsOnTable)
}
