/*
 * Collects ChangeInfo states into the four lists of a TransactionChangeSet; each method appends
 * one entry, and build wraps the lists with isReversed false.
 */
package ai.garrovio.graph

class TransactionChangeSetBuilder {
    private val addedNodes = mutableListOf<NodeChangeInfo>()
    private val modifiedNodes = mutableListOf<ModifiedNode>()
    private val deletedNodes = mutableListOf<NodeChangeInfo>()
    private val appliedNodes = mutableListOf<AppliedNode>()

    fun added(change: ChangeInfo) {
        addedNodes += NodeChangeInfo(
            change.current,
            null
        )
    }

    /**
     * Fails with IllegalArgumentException when the change has no original node.
     */
    fun modified(change: ChangeInfo) {
        modifiedNodes += ModifiedNode(
            requireNotNull(change.original) { "Original node is null" },
            change.current,
            change.originalDraft
        )
    }

    fun deleted(change: ChangeInfo) {
        deletedNodes += NodeChangeInfo(
            change.current,
            change.originalDraft
        )
    }

    /**
     * Accepts only applied changes; the flag is true when the state is still original and has a
     * draft.
     */
    fun applied(change: ChangeInfo) {
        require(change.isApplied()) { "Change info for apply not applied: $change" }
        appliedNodes += AppliedNode(
            change.current,
            change.originalDraft,
            change.notOriginal().not() && change.originalDraft != null
        )
    }

    fun build() = TransactionChangeSet(addedNodes, modifiedNodes, deletedNodes, appliedNodes, isReversed = false)
}
