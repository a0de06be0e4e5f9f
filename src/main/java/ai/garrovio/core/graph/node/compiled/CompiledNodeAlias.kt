/*
 * Records a compiled input that a node reads under a table alias, with an optional problem found
 * while resolving it.
 */
package ai.garrovio.core.graph.node.compiled

import ai.garrovio.core.highlighter.Highlighter
import ai.garrovio.types.identifiers.HashedId
import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.NodeId
import ai.garrovio.types.identifiers.ProvidesHashedId

/** A compiled node reference under a table alias. */
data class CompiledNodeAlias(
    override val referencedHashId: HashedId,
    override val referenceId: NodeId,
    val alias: String,
    val error: Highlighter? = null,
) : CompiledNodeReferenceBase, ProvidesHashedId {
    /**
     * Only the input's content hash and the alias feed the hash; referenceId and error are left
     * out, so renaming the alias alone changes it.
     */
    override fun appendHash(builder: HashedIdBuilder) {
        builder.appendHash(referencedHashId)
        builder.appendHash(alias)
    }
}
