/*
 * Holds the settings a CSV file is read with, as a serializable value. Its defaults are a header
 * row, type detection, a comma separator, UTF-8, and a double quote for both quoting and escaping.
 * Its introspection is always CsvFileFormatIntrospection.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How a CSV file is read. The column limits guard against malformed files.
 */
@Serializable
@SerialName("CsvFileFormat")
data class CsvFileFormat(
    val headerRow: Boolean = true,
    val inferTypesFromData: Boolean = true,
    val separatorChar: CsvOption = CsvOption(","),
    val charset: CsvOption = CsvOption("UTF-8"),
    val quoteChar: CsvOption = CsvOption("\""),
    val escapeChar: CsvOption = CsvOption("\""),
    val maxColumns: Int = 512,
    val maxCharsPerColumn: Int = 4096,
) : FileFormat {
    override val introspectionDescriptor: CsvFileFormatIntrospection get() = CsvFileFormatIntrospection
}
