/*
 * Link data of an uploaded file. Every field has a default, so the shared empty instance is simply
 * the all-defaults value.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * An uploaded file: its path, its size in bytes, and [refreshKey], which changes each time the
 * file is uploaded again.
 */
@Serializable
@SerialName("LocalFileLinkInfo")
data class LocalFileLinkInfo(
    val filePath: String = "",
    val refreshKey: RefreshKey = RefreshKey(""),
    val fileSize: Long = 0,
) : FileLinkInfo {
    override val introspectionDescriptor: LocalFileLinkIntrospection get() = LocalFileLinkIntrospection
    override val isLocal: Boolean get() = true
    /**
     * Cuts at the last slash and then at the last backslash, so both separators work. For example,
     * "in/sub\\a.csv" gives "a.csv", and a path with neither separator is returned whole.
     */
    override val fileName: String get() = filePath.substringAfterLast('/').substringAfterLast('\\')

    companion object {
        val empty = LocalFileLinkInfo()
    }
}
