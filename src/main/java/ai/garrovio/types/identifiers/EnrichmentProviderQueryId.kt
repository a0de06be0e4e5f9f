/*
 * String-backed provider query id, printed as its text, with a non-empty check.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class EnrichmentProviderQueryId(val id: String) {
    fun isNotEmpty(): Boolean = id.isNotEmpty()

    override fun toString(): String = id
}
