/*
 * Pairs a file's format settings with the schema read using them. It picks its introspection from
 * the format, so the fields offered follow the file kind.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What was read of a file: its format settings and the columns found with them.
 */
@Serializable
@SerialName("FileContent")
data class FileContent(
    val fileFormat: FileFormat = EmptyFileFormat,
    val schema: FileSchema = FileSchema(),
) : SupportsIntrospection, TypeKindProvider {
    /**
     * The when covers every format kind without an else, so a new format fails to compile until it
     * gets a branch here.
     */
    override val introspectionDescriptor: FileContentIntrospection
        get() = when (fileFormat) {
            is EmptyFileFormat -> fileContentWithEmptyFileFormatIntrospection
            is CsvFileFormat -> fileContentWithCsvFileFormatIntrospection
            is XlsFileFormat -> fileContentWithXlsFileFormatIntrospection
            is UnknownFileFormat -> fileContentWithUnknownFileFormatIntrospection
        }
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type

    companion object {
        /**
         * Empty content has no format and an empty schema.
         */
        val empty = FileContent()
    }
}
