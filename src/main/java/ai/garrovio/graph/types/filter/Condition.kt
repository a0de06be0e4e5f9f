/*
 * Pairs a SingleFilter with the ValueExpression it yields as a serializable data type tagged
 * "Condition", and reports its ConditionIntrospection descriptor and TypeKindEnum.Type kind to the
 * graph introspection system.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.ValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("Condition")
data class Condition(
    val condition: SingleFilter,
    val result: ValueExpression
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: ConditionIntrospection
        get() = ConditionIntrospection
    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
