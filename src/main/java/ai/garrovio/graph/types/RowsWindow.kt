/*
 * Immutable, serializable description of a row window: a kind and a row count for its start and
 * for its end, with the counts defaulting to 0, tied to the RowsWindowIntrospection descriptor and
 * reported as a Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.EndingRowsKind
import ai.garrovio.core.graph.introspection.kind.enums.StartingRowsKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serialized type name stays RowsWindow whatever package the class lives in.
 */
@Serializable
@SerialName("RowsWindow")
public data class RowsWindow(
    val startingRowsKind: StartingRowsKind,
    val numberOfStartingRows: Int = 0,
    val endingRowsKind: EndingRowsKind,
    val numberOfEndingRows: Int = 0
) : SupportsIntrospection, TypeKindProvider {
  override val introspectionDescriptor: RowsWindowIntrospection
    get() = RowsWindowIntrospection

  override val typeKind: TypeKindEnum
    get() = TypeKindEnum.Type
}
