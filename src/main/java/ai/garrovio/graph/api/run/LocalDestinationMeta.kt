/*
 * Serializable local destination description whose url, unless given, is derived from path and
 * name at construction.
 */
package ai.garrovio.graph.api.run

import ai.garrovio.core.graph.introspection.kind.enums.ExtensionType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * copy() keeps the old url when only path or name changes, unless url is passed too.
 */
@Serializable
@SerialName("ai.garrovio.api.run.LocalDestinationMeta")
data class LocalDestinationMeta(
    val path: String? = null,
    val name: String = "",
    val extensionType: ExtensionType = ExtensionType.EMPTY,
    val url: String = pathNameToUrl(path, name)
) : DestinationMeta {
    companion object {
        /**
         * Shared all-defaults instance.
         */
        val empty = LocalDestinationMeta()
    }
}
