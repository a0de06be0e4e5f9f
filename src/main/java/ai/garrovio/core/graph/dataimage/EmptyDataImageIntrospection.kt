/*
 * Describes EmptyDataImage by its connection alone, and defaults to the shared empty instance.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.connection.ConnectionIntrospection

object EmptyDataImageIntrospection : TypeIntrospectionBase<EmptyDataImage>() {
    val connection = addField(EmptyDataImage::connection, ConnectionIntrospection)

    override val defaultValue = EmptyDataImage.empty
    override val properties = listOf(connection)
    override fun createBuilder(value: EmptyDataImage) = DataImageBuilder(value, this)
}
