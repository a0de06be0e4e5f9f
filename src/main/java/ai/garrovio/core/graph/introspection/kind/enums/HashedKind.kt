/*
 * Lets enums enter a compiled node's hash through their constant name.
 */
package ai.garrovio.core.graph.introspection.kind.enums

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId

/** An enum that enters a compiled node's hash by its constant name. */
interface HashedKind : ProvidesHashedId {
    /**
     * Enum's own name property satisfies this, so an enum needs no body. Because hashing uses the
     * name rather than the ordinal, renaming a constant changes hashes and reordering does not.
     */
    val name: String
    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
