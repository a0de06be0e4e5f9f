/*
 * String-backed enrichment provider id with emptiness checks, printed as its raw text.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class EnrichmentProviderId(val id: String) {
    fun isEmpty(): Boolean = id.isEmpty()

    fun isNotEmpty(): Boolean = id.isNotEmpty()

    override fun toString(): String = id
}
