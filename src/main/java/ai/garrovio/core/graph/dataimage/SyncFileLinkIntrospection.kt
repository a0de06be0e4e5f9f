/*
 * Introspection of a synced file link. Its single field, the remote path, has no UI label set, and
 * new links start from the all-defaults value.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object SyncFileLinkIntrospection : TypeIntrospectionBase<SyncFileLinkInfo>() {
    val remotePath = addField(SyncFileLinkInfo::remotePath, StringTypeIntrospection)

    override val defaultValue = SyncFileLinkInfo()
    override val properties = listOf(remotePath)
    override fun createBuilder(value: SyncFileLinkInfo) = DataImageBuilder(value, this)
}
