/*
 * Serializable data class describing a standardized entry: one canonical string plus a list of
 * primitive value expressions, empty by default. It reports its introspection descriptor, the type
 * id "StandardizedEntry" and the kind Type, so introspection code treats it as a type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.PrimitiveValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("StandardizedEntryType")
data class StandardizedEntryType(
    val standardizedValue: String,
    val values: List<PrimitiveValueExpression> = emptyList()
) : SupportsIntrospection,
    TypeKindProvider {
    override val introspectionDescriptor: StandardizedEntryTypeIntrospection
        get() = StandardizedEntryTypeIntrospection

    override val typeId: String
        get() = "StandardizedEntry"

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
