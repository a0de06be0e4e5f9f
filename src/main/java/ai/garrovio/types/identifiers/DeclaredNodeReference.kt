/*
 * Pairs a node with its hash; nodeHash returns the same hashId under the HashedId alias.
 */
package ai.garrovio.types.identifiers

/** A compiled node as seen by the nodes that reference it: its id and the hash of its content. */
data class DeclaredNodeReference(val nodeId: NodeId, val hashId: HashId) {
    val nodeHash: HashedId get() = hashId
}
