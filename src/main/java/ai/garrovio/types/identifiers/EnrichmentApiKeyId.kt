/*
 * Integer id of an enrichment API key, printed as its number; the companion names the id -1.
 */
package ai.garrovio.types.identifiers

import kotlinx.serialization.Serializable

@Serializable
@JvmInline
value class EnrichmentApiKeyId(val id: Int) {
    override fun toString(): String = id.toString()

    companion object {
        /** The built-in OpenAI key of the system, not a user key. */
        val SYSTEM_API_KEY_OPEN_AI = EnrichmentApiKeyId(-1)
    }
}
