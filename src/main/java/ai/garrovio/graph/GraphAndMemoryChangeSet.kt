/*
 * Pairs a graph change set with a memory change set, both empty by default; the pair is empty only
 * when both parts are.
 */
package ai.garrovio.graph

import kotlinx.serialization.Serializable

@Serializable
data class GraphAndMemoryChangeSet(val graphChangeSet: TransactionChangeSet = TransactionChangeSet.Companion.empty,
                                   val memoryChangeSet: MemoryChangeSet = MemoryChangeSet.Companion.empty) {
  val isEmpty: Boolean get() = graphChangeSet.isEmpty() && memoryChangeSet.isEmpty()
}
