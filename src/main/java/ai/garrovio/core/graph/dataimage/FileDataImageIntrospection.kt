/*
 * Describes a FileDataImage's three fields (connection, file link and file content) for
 * introspection. The link and content descriptors are passed in, so one class serves every link
 * kind and file format. The default value is assembled from the defaults of those two descriptors.
 * Builders for FileDataImage values are made from this descriptor.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection

/**
 * Describes FileDataImage for one link kind and file format.
 */
class FileDataImageIntrospection(
    fileLinkIntrospection: TypeIntrospectionBase<out FileLinkInfo>,
    fileContentIntrospection: FileContentIntrospection,
) : TypeIntrospectionBase<FileDataImage>() {
    val connection = addField(FileDataImage::connection, ConnectionIntrospection)
    val fileLink = addField(FileDataImage::fileLink, fileLinkIntrospection)
    val fileContent = addField(FileDataImage::fileContent, fileContentIntrospection)

    override val defaultValue = FileDataImage(
        fileLink = fileLinkIntrospection.defaultValue,
        fileContent = fileContentIntrospection.defaultValue,
    )
    /**
     * The order of this list is the order in which the properties are exposed. It must come after
     * the field vals, because initializers run top to bottom. addField only creates a descriptor,
     * so a field counts only once it is listed here.
     */
    override val properties = listOf(connection, fileLink, fileContent)
    override fun createBuilder(value: FileDataImage) = DataImageBuilder(value, this)
}
