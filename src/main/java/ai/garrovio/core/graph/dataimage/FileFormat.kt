/*
 * Common type of the file formats a file's content can be read with. It is sealed and
 * serializable, so a stored value is decoded into the implementation whose serial name it carries.
 * Every format reports the Type kind.
 */
package ai.garrovio.core.graph.dataimage

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.Serializable

/**
 * How a file's content is read: not yet known (empty), CSV, spreadsheet, or a format only read
 * as a table with a header.
 */
@Serializable
sealed interface FileFormat : SupportsIntrospection, TypeKindProvider {
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
