/*
 * Common type of the two ways a file is linked, local or synced. Each implementation derives the
 * bare file name from its own path field.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.Serializable

/**
 * Where the file of a FileDataImage comes from: uploaded here (local) or kept in sync with a
 * remote file.
 */
@Serializable
sealed interface FileLinkInfo : SupportsIntrospection, TypeKindProvider {
    /**
     * True for LocalFileLinkInfo and false for SyncFileLinkInfo, so callers can tell the link kind
     * without a type check.
     */
    val isLocal: Boolean

    /**
     * The file's name without its folders.
     */
    val fileName: String

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
