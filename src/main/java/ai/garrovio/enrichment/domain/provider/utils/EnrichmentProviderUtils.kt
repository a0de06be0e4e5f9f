/*
 * Builds the names of the response and status columns that are added for a provider.
 */
package ai.garrovio.enrichment.domain.provider.utils

object EnrichmentProviderUtils {
    /** Name of the column holding a provider's raw JSON response, e.g. "Acme response". */
    fun responseColumnName(name: String): String = columnName(name, "response")

    /** Name of the column holding each row's request status, e.g. "Acme status". */
    fun statusColumnName(name: String): String = columnName(name, "status")

    /**
     * A blank provider name leaves only the capitalised suffix, such as "Response". Otherwise the
     * name is trimmed, so "  Acme " gives "Acme status".
     */
    private fun columnName(provider: String, suffix: String) =
        if (provider.isBlank()) suffix.replaceFirstChar { it.uppercase() } else "${provider.trim()} $suffix"
}
