/*
 * Unedited change state for a node whose original is its current version; editing it yields
 * Modified, while apply and revert keep this state.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node

class Original(current: Node) : ChangeInfo(current, null, current, current) {
    override val original: Node = current

    /**
     * latestApply moves to nextVersion only when this state is applied and the edit does not
     * affect a draft.
     */
    override fun modify(nextVersion: Node, affectedDraft: Boolean): ChangeInfo =
        if (affectedDraft || isApplied().not()) Modified(
            current = nextVersion,
            originalDraft = originalDraft,
            original = original,
            latestApply = latestApply
        )
        else Modified(
            current = nextVersion,
            originalDraft = originalDraft,
            original = original,
            latestApply = nextVersion
        )

    override fun apply(): ChangeInfo = this

    override fun toString() = "Original(node = ${current.version})"

    override fun revert() = RevertResult(current, this)
}
