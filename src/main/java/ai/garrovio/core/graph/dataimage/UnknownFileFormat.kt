/*
 * Settings for files read as a table with a header. Both flags default to true, matching the
 * labels "First row is header" and "Detect column types" in its introspection.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file whose format has no settings of its own (e.g. JSON or Parquet).
 */
@Serializable
@SerialName("UnknownFileFormat")
data class UnknownFileFormat(
    val headerRow: Boolean = true,
    val inferTypesFromData: Boolean = true,
) : FileFormat {
    override val introspectionDescriptor: UnknownFileFormatIntrospection get() = UnknownFileFormatIntrospection
}
