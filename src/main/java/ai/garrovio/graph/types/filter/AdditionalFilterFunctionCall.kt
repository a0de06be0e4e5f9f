/*
 * Holds one filter function call paired with a logic operation, serializable under the name
 * AdditionalFilterFunctionCall. Its introspection descriptor is
 * AdditionalFilterFunctionCallIntrospection, and it always reports the Type kind.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AdditionalFilterFunctionCall")
data class AdditionalFilterFunctionCall(
    val logicOp: LogicOperation,
    val element: FilterFunctionCall = FilterFunctionCallIntrospection.notMissingDefaultValue
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor
        get() = AdditionalFilterFunctionCallIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
