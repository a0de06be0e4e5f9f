/*
 * Shared shape of aliased and plain input references, letting dependsOn hold both kinds.
 */
package ai.garrovio.core.graph.node.compiled

import ai.garrovio.types.identifiers.HashedId
import ai.garrovio.types.identifiers.NodeId

/** A compiled link to a node: the node's id and the hash of its compiled content. */
interface CompiledNodeReferenceBase {
    val referencedHashId: HashedId
    val referenceId: NodeId
}
