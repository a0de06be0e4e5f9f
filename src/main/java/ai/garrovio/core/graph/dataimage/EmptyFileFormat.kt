/*
 * Marks a file whose format is not known yet; FileDataImage counts itself unfilled while this is
 * its format.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No file read yet.
 */
@Serializable
@SerialName("EmptyFileFormat")
data object EmptyFileFormat : FileFormat {
    override val introspectionDescriptor: EmptyFileFormatIntrospection get() = EmptyFileFormatIntrospection
}
