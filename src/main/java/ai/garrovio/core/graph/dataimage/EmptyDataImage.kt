/*
 * Marks a source with nothing chosen. Its name is blank, it is never filled, and refresh returns
 * the same instance because there is no id to derive.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.types.connectors.Connection
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No source chosen yet.
 */
@Serializable
@SerialName("EmptyDataImage")
data class EmptyDataImage(override val connection: Connection = Connection.empty) : DataImage {
    override val introspectionDescriptor: EmptyDataImageIntrospection get() = EmptyDataImageIntrospection
    override val name: String get() = ""

    override fun isFilled(): Boolean = false

    override fun refresh(): EmptyDataImage = this

    companion object {
        val empty = EmptyDataImage()
    }
}
