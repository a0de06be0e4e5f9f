/*
 * Describes DriveDataImage by its connection and drive item id. The inner file image is not a
 * described field.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection

object DriveDataImageIntrospection : TypeIntrospectionBase<DriveDataImage>() {
    val connection = addField(DriveDataImage::connection, ConnectionIntrospection)
    val driveItemId = addField(DriveDataImage::driveItemId, DriveItemIdIntrospection)

    /**
     * A getter, so it reads DriveDataImage.empty on each access instead of storing it at
     * initialisation.
     */
    override val defaultValue get() = DriveDataImage.empty
    override val properties = listOf(connection, driveItemId)
    override fun createBuilder(value: DriveDataImage) = DataImageBuilder(value, this)
}
