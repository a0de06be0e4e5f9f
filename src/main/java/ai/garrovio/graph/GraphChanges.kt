/*
 * Keeps one change record per node id, seeded from the original nodes and their drafts. The add,
 * modify, delete, apply and revert calls then replace or remove that id's record. Draft nodes and
 * a transaction change set are both derived from whatever records remain.
 */
package ai.garrovio.graph

import ai.garrovio.core.graph.node.Node
import ai.garrovio.graph.declarations.DraftNode
import ai.garrovio.types.identifiers.NodeId

class GraphChanges(originalNodes: Map<NodeId, Node>, originalDraftNodes: Map<NodeId, DraftNode>) {
  private val changes: MutableMap<NodeId, ChangeInfo> = HashMap(originalNodes.size + originalDraftNodes.size)


  init {
    // Process Original changes
    changes.putAll(originalNodes.mapValues { Original(it.value) })
    // Process Current changes
    changes.putAll(originalDraftNodes.mapValues { (key, currentNodeInfo) ->
      val originalNode: Node? = originalNodes[key]
      if (currentNodeInfo.wasModified) {
        originalNode ?: throw IllegalArgumentException("Modified node $key was not found in original nodes")
        Modified(originalNode, currentNodeInfo, originalNode, currentNodeInfo.originalNode)
      } else {
        originalNode ?: throw IllegalArgumentException("Added current node $key was not found in original nodes")
        Added(originalNode, currentNodeInfo, originalNode)
      }
    })
  }

  fun nodeAdded(node: Node) {
    changes[node.id] = Added(current = node, latestApply = node)
  }

  fun nodeModified(node: Node, affectedDraft: Boolean) {
    // An id with no record throws rather than creating one, so a node must be seeded or added
    // before it is modified.
    changes[node.id] = changes[node.id]?.modify(node, affectedDraft) ?: throw IllegalArgumentException("Node doesn't exist")
  }

  fun nodeDeleted(node: Node) {
    nodeDeleted(node.id)
  }

  fun nodeDeleted(nodeId: NodeId) {
    val changeInfo = changes[nodeId] ?: throw IllegalArgumentException("Node doesn't exist")
    val original = changeInfo.original
    // A record that has an original becomes a Deleted entry, while a record with no original is
    // simply dropped from the map.
    if (original != null) {
      changes[nodeId] =
        Deleted(current = original, originalDraft = changeInfo.originalDraft, latestApply = changeInfo.latestApply)
    } else {
      changes.remove(nodeId)
    }
  }

  fun nodeApplied(nodeId: NodeId) {
    changes[nodeId] = changes[nodeId]?.apply() ?: throw IllegalArgumentException("Node doesn't exist")
  }

  fun revertNode(nodeId: NodeId): Node? {
    val revertResult = changes[nodeId]?.revert() ?: throw IllegalArgumentException("Node doesn't exist")
    // A null toPutinChanges means no record remains for this id after the revert.
    if (revertResult.toPutinChanges != null) {
      changes[nodeId] = revertResult.toPutinChanges
    } else {
      changes.remove(nodeId)
    }
    return revertResult.resultNode
  }

  fun draftNodes(): Map<NodeId, DraftNode> {
    // Applied and Deleted records are skipped, and each remaining draft is built from its
    // latestApply node.
    return changes.filterValues { !it.isApplied() && it !is Deleted }.mapValues { DraftNode(it.value.latestApply) }
  }


  fun toChangeSet(): TransactionChangeSet = TransactionChangeSetBuilder().apply {
    changes.values.forEach {
      it.putInChangeSet(this)
    }
  }.build()

  override fun toString(): String {
    return changes.entries.joinToString { (_, value) -> "${value.current.id}.${value.current.version} : $value" }
  }
}
