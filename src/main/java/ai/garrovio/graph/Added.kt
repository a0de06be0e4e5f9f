/*
 * Tracks a node added or changed in a transaction, keeping its current version beside the last
 * applied one. modify and apply return new Added states, and revert may yield a Deleted state.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode

class Added(current: Node, originalDraft: DraftNode? = null, override val original: Node? = null, latestApply: Node? = null) : ChangeInfo(current, originalDraft, original, latestApply) {
    override fun modify(nextVersion: Node, affectedDraft: Boolean): ChangeInfo {
        // The applied state follows the node unless the draft was affected. For example, current
        // v3 applied at v3, then modified to v4 with affectedDraft false, gives latestApply v4.
        return if(!affectedDraft && isApplied()){
            Added(nextVersion, originalDraft, original, nextVersion)
        }else{
            Added(nextVersion, originalDraft, original, latestApply)
        }
    }

    override fun apply(): ChangeInfo {
        return Added(current, originalDraft, original, current)
    }

    override fun toString(): String {
        return "Added(node = ${current.version})"
    }

    override fun revert(): RevertResult {
        return if(isApplied()){
            RevertResult(current, this)
        } else{
            // not applied: go back to the last applied version, or delete the node if it never was applied
            if(latestApply == null){
                if(original == null){
                    RevertResult(null, null)
                }else{
                    RevertResult(null, Deleted(original, originalDraft, latestApply))
                }
            }else{
                RevertResult(latestApply, Added(latestApply, originalDraft, original, latestApply))
            }
        }
    }

    override fun putInChangeSet(builder: TransactionChangeSetBuilder) {
        if(isApplied()) builder.applied(this)
        // With an original, the node counts as modified only if its version changed; with no
        // original, it counts as added.
        if (original != null && notOriginal()){
            builder.modified(this)
        }else if(original == null){
            builder.added(this)
        }
    }
}
