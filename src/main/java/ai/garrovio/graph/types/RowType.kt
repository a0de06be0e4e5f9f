/*
 * Serializable row value made of an integer id and a list of primitive value expressions, tagged
 * "RowType" when serialized. It points to RowTypeIntrospection for field access and building, and
 * reports itself as a Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("RowType")
data class RowType(
    val id: Int,
    val values: List<PrimitiveValueExpression> = listOf(),
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: RowTypeIntrospection
        get() = RowTypeIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
    /**
     * Same string as the SerialName tag above.
     */
    override val typeId: String
        get() = "RowType"
}
