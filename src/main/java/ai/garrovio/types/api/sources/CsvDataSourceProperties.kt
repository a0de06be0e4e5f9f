/*
 * Reading options for a CSV file: delimiter, quote and escape characters, header row and text
 * encoding.
 */
package ai.garrovio.types.api.sources

import kotlinx.serialization.Serializable

@Serializable
data class CsvDataSourceProperties(
    val delimiter: Char = ',',
    val quote: Char = '"',
    val escape: Char = '"',
    val hasHeader: Boolean = true,
    val encoding: String = "UTF-8",
) : DataSourceProperties
