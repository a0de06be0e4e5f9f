/*
 * Records a compiled input that a node reads without an alias; only the input's content hash feeds
 * hashing.
 */
package ai.garrovio.core.graph.node.compiled

import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.types.identifiers.HashedId
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A compiled input node reference; [error] is set when it could not be resolved. */
data class CompiledNodeReference(
    override val referencedHashId: HashedId,
    override val referenceId: NodeId,
    val error: Highlighter? = null,
) : CompiledNodeReferenceBase, ProvidesHashedId {
    /**
     * referenceId and error are left out, so two references to equal content hash alike even when
     * one carries an error.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(referencedHashId)
    }
}
