/*
 * Serializable data value that pairs a logic operation with a condition group, exposing its
 * introspection descriptor and a fixed type kind for the introspection framework.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("FilterAdditionalElement")
data class FilterAdditionalElement(
    val logicOp: LogicOperation,
    val newElement: ConditionGroup
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Having only a getter, this has no backing field, so kotlinx.serialization leaves it out of
     * the encoded form.
     */
    override val introspectionDescriptor get() = FilterAdditionalElementIntrospection
    override val typeKind = TypeKindEnum.Type
}
