/*
 * Serializable record of one transaction's node changes, kept in four lists; empty is the shared
 * instance with no changes.
 */
package ai.garrovio.graph

import kotlinx.serialization.Serializable

@Serializable
data class TransactionChangeSet internal constructor(
    val addedNodes: List<NodeChangeInfo>,
    val modifiedNodes: List<ModifiedNode>,
    val deletedNodes: List<NodeChangeInfo>,
    val appliedNodes: List<AppliedNode>,
    val isReversed: Boolean
) {
    fun isEmpty() =
        addedNodes.isEmpty() && modifiedNodes.isEmpty() && deletedNodes.isEmpty() && appliedNodes.isEmpty()

    fun isNotEmpty() = isEmpty().not()

    fun changesCount() = addedNodes.size + modifiedNodes.size + deletedNodes.size + appliedNodes.size

    fun modified(): Sequence<NodeChange> = addedNodes.asSequence() + modifiedNodes.asSequence()

    /**
     * True only when some nodes were added, none were deleted or applied, and every modified node
     * had a draft before.
     */
    fun affectDraftOnly() = addedNodes.isNotEmpty() && deletedNodes.isEmpty() && appliedNodes.isEmpty()
            && modifiedNodes.all { it.draftBefore?.wasModified != null }

    companion object {
        val empty = TransactionChangeSet(emptyList(), emptyList(), emptyList(), emptyList(), false)
    }
}
