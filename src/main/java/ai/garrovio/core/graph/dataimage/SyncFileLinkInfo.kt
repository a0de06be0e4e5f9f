/*
 * Link data of a synced file. The remote path alone identifies the file, and the name is derived
 * from it.
 */
package ai.garrovio.core.graph.dataimage

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A file kept in sync with the remote file at [remotePath].
 */
@Serializable
@SerialName("SyncFileLinkInfo")
data class SyncFileLinkInfo(val remotePath: String = "") : FileLinkInfo {
    override val introspectionDescriptor: SyncFileLinkIntrospection get() = SyncFileLinkIntrospection
    override val isLocal: Boolean get() = false
    /**
     * Splits on forward slashes only. For example, "a/b/c.csv" gives "c.csv", while a
     * backslash-separated path comes back whole.
     */
    override val fileName: String get() = remotePath.substringAfterLast('/')
}
