/*
 * Describes a file source: where the file comes from, how it is read, and an id that refresh
 * derives from its content. Its introspection is chosen by crossing the link kind, local or
 * synced, with the file format, which gives eight descriptions. The default reads nothing and uses
 * the local file connection.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.DataImageId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file: where it comes from ([fileLink]) and how it is read ([fileContent]).
 */
@Serializable
@SerialName("FileDataImage")
data class FileDataImage(
    val id: DataImageId = DataImageId.emptyDataImageId,
    val fileLink: FileLinkInfo = LocalFileLinkInfo.empty,
    val fileContent: FileContent = FileContent.empty,
    override val connection: Connection = Connection(ConnectorId.localFileConnectorId, ConnectorType.LocalFile),
) : DataImage {
    /**
     * One introspection per link kind and file format.
     */
    override val introspectionDescriptor: FileDataImageIntrospection
        get() = when (fileLink) {
            is LocalFileLinkInfo -> when (fileContent.fileFormat) {
                is EmptyFileFormat -> fileDataImageWithLocalEmptyFileIntrospection
                is CsvFileFormat -> fileDataImageWithLocalCsvFileIntrospection
                is XlsFileFormat -> fileDataImageWithLocalXlsFileIntrospection
                is UnknownFileFormat -> fileDataImageWithLocalUnknownFileIntrospection
            }

            is SyncFileLinkInfo -> when (fileContent.fileFormat) {
                is EmptyFileFormat -> fileDataImageWithSyncEmptyFileIntrospection
                is CsvFileFormat -> fileDataImageWithSyncCsvFileIntrospection
                is XlsFileFormat -> fileDataImageWithSyncXlsFileIntrospection
                is UnknownFileFormat -> fileDataImageWithSyncUnknownFileIntrospection
            }
        }

    /**
     * The display name is the linked file's name, whatever the format.
     */
    override val name: String get() = fileLink.fileName

    /**
     * A shortcut to the schema held in the file content.
     */
    val schema: FileSchema get() = fileContent.schema

    /**
     * Filled once the file has been read with some format.
     */
    override fun isFilled(): Boolean = fileContent.fileFormat !is EmptyFileFormat

    /**
     * As in DatabaseDataImage, the id is cleared before seeding, so the seed depends only on the
     * link, the content and the connection.
     */
    override fun refresh(): FileDataImage = copy(id = copy(id = DataImageId.emptyDataImageId).contentId())

    companion object {
        // Has an empty local link and empty content, so it is not filled.
        val empty = FileDataImage()
    }
}
