/*
 * Base for per-node change states whose modify, apply and revert return new states; putInChangeSet
 * reports nothing unless a subclass overrides it.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode

abstract class ChangeInfo(val current: Node, val originalDraft: DraftNode?, open val original: Node?, val latestApply: Node?) {
    fun isApplied(): Boolean = latestApply != null && current.version == latestApply.version
    /**
     * True when there is no original or when the versions differ.
     */
    fun notOriginal(): Boolean = original.let { it == null || current.version != it.version }

    abstract fun modify(nextVersion: Node, affectedDraft: Boolean): ChangeInfo

    abstract fun apply(): ChangeInfo

    abstract fun revert() : RevertResult

    open fun putInChangeSet(builder: TransactionChangeSetBuilder) {
    }
}
