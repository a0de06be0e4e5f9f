/*
 * String-backed query parameter id that hashes as its plain string, so it can take part in content
 * hashes.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class EnrichmentProviderQueryParameterId(val id: String) : ProvidesHashedId {
    override fun toString(): String = id

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(id)
}
