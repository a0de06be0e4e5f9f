/*
 * Contract for types that write their own parts into a hash.
 */
package ai.garrovio.types.identifiers

/** Content that can feed itself into a [HashedIdBuilder]. */
interface ProvidesHashedId {
    fun appendHash(builder: HashedIdBuilder)
}
