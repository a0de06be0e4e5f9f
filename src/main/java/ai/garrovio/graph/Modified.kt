/*
 * Models a node that differs from its original within a transaction as an immutable state. modify
 * and apply build new Modified objects instead of changing this one, carrying original and
 * originalDraft through unchanged. revert picks which earlier state to fall back to.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode

class Modified(
    current: Node,
    originalDraft: DraftNode? = null,
    override val original: Node,
    latestApply: Node? = null,
) : ChangeInfo(
    current,
    originalDraft,
    original,
    latestApply
) {
    override fun modify(nextVersion: Node, affectedDraft: Boolean): ChangeInfo {
        // When the draft was affected or the change isn't applied, the last applied version is
        // kept; otherwise nextVersion also becomes latestApply.
        return if (affectedDraft || !isApplied()) {
            Modified(nextVersion, originalDraft, original, latestApply)
        } else {
            Modified(nextVersion, originalDraft, original, nextVersion)
        }
    }

    /**
     * Marks the current version as applied by recording it as latestApply.
     */
    override fun apply(): ChangeInfo {
        return Modified(
            current = current,
            originalDraft = originalDraft,
            original = original,
            latestApply = current
        )
    }

    override fun toString() = "Modified(node = ${current.version})"

    override fun revert(): RevertResult {
        return when {
            // An applied change reverts to its current node and keeps this same object.
            isApplied() -> RevertResult(current, this)
            // With no applied version to fall back to, the change becomes a deletion of the
            // original.
            latestApply == null -> RevertResult(
                resultNode = null,
                toPutinChanges = Deleted(original, originalDraft, latestApply)
            )

            else -> RevertResult(
                resultNode = latestApply,
                toPutinChanges = when (latestApply) {
                    // Falling back to the original itself restores Original state; any other
                    // applied version is tracked as Added.
                    original -> Original(latestApply)
                    else -> Added(
                        current = latestApply, latestApply = latestApply,
                        originalDraft = originalDraft, original = original,
                    )
                }
            )
        }
    }

    override fun putInChangeSet(builder: TransactionChangeSetBuilder) {
        if (isApplied()) {
            builder.applied(this)
        }
        // The two checks are independent, so one change can be reported as both applied and
        // modified.
        if (notOriginal()) {
            builder.modified(this)
        }
    }
}
