/*
 * Describes a source that reads a file kept on the drive: the drive item id plus the image of the
 * file inside it. It defaults to the drive dataset connection. The name, the filled check and
 * refresh all delegate to the inner image.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.types.connectors.Connection
import ai.garrovio.types.connectors.ConnectorType
import ai.garrovio.types.identifiers.ConnectorId
import ai.garrovio.types.identifiers.DriveItemId
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A drive item read through [mainDataImage], the image of the file the item holds.
 */
@Serializable
@SerialName("DriveDataImage")
data class DriveDataImage(
    val driveItemId: DriveItemId,
    val mainDataImage: DataImage = FileDataImage.empty,
    override val connection: Connection = Connection(ConnectorId.tabulaDriveConnectorId, ConnectorType.Dataset),
) : DataImage {
    override val introspectionDescriptor: DriveDataImageIntrospection get() = DriveDataImageIntrospection
    override val name: String get() = mainDataImage.name

    override fun isFilled(): Boolean = mainDataImage.isFilled()

    /**
     * Only the inner image gets a new id; the drive item id and the connection are kept.
     */
    override fun refresh(): DriveDataImage = copy(mainDataImage = mainDataImage.refresh())

    companion object {
        // The empty image uses the default drive item id and an empty file image.
        val empty = DriveDataImage(DriveItemIdIntrospection.defaultValue)
    }
}
