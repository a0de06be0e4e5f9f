/*
 * A serializable value, named "FieldToGroupBy" in serialized form, that pairs a group-by column
 * reference with a sort kind. For introspection it reports FieldToGroupByIntrospection as its
 * descriptor and Type as its kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("FieldToGroupBy")
public data class FieldToGroupBy(
    val sourceColumn: GroupByColumnReference,
    val sortKind: SortKind
) : SupportsIntrospection, TypeKindProvider {

    override public val introspectionDescriptor: FieldToGroupByIntrospection get() = FieldToGroupByIntrospection
    override public val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
