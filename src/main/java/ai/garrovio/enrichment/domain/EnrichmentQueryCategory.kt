/*
 * Enumerates query categories with their display title and name; DEFAULT has neither. Hashing uses
 * the constant's name, so renaming a constant changes what it feeds the hash while editing its
 * titles does not.
 */
package ai.garrovio.enrichment.domain

import ai.garrovio.types.identifiers.HashedIdBuilder
import ai.garrovio.types.identifiers.ProvidesHashedId
import kotlinx.serialization.Serializable

/** What an enrichment or search query is for; a node of a category is titled after it. */
@Serializable
enum class EnrichmentQueryCategory(val uiTitle: String?, val uiName: String?) : ProvidesHashedId {
    DEFAULT(null, null),
    VERIFY_EMAILS("Verify emails", "Verify emails"),
    ENRICH_COMPANIES("Enrich companies", "Enrich companies"),
    ENRICH_PEOPLE("Enrich people", "Enrich people");

    override fun appendHash(builder: HashedIdBuilder) = builder.appendHash(name)
}
