/*
 * Spreadsheet read settings. They carry the same two flags as UnknownFileFormat plus a worksheet
 * index, which defaults to 0, the first sheet.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How a spreadsheet is read: which worksheet (from 0).
 */
@Serializable
@SerialName("XlsFileFormat")
data class XlsFileFormat(
    val headerRow: Boolean = true,
    val inferTypesFromData: Boolean = true,
    val workSheetIndex: Int = 0,
) : FileFormat {
    override val introspectionDescriptor: XlsFileFormatIntrospection get() = XlsFileFormatIntrospection
}
