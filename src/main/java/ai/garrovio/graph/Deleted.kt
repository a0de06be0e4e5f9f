/*
 * Marks a node as deleted, passing the node as both current and original, so notOriginal is false
 * for it.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode

class Deleted(current: Node, originalDraft: DraftNode? = null, latestApply: Node? = null) : ChangeInfo(current, originalDraft, current, latestApply) {
    /**
     * modify, apply and revert all throw IllegalStateException through error, so a deleted state
     * is terminal.
     */
    override fun modify(nextVersion: Node, affectedDraft: Boolean): ChangeInfo {
        error("Can't modify deleted node")
    }

    override fun apply(): ChangeInfo {
        error("Can't apply deleted node")
    }

    override fun toString(): String {
        return "Deleted(node = ${current.version})"
    }

    override fun revert(): RevertResult {
        error("Reverting deleted node")
    }

    /**
     * Reported as deleted whether or not it was applied.
     */
    override fun putInChangeSet(builder: TransactionChangeSetBuilder) {
        builder.deleted(this)
    }
}
