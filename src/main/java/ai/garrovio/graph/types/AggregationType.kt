/*
 * Serializable immutable value combining an aggregation invocation, a value expression and a
 * custom-formula flag. It hands introspection to AggregationTypeIntrospection and reports its kind
 * as a Type.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.ValueExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name fixes the serialized type name to "AggregationType", so moving or renaming the
 * class keeps the stored form unchanged.
 */
@Serializable
@SerialName("AggregationType")
data class AggregationType(
    val aggregationInvocationType: AggregationInvocation,
    val expression: ValueExpression,
    val customFormula: Boolean,
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor get() = AggregationTypeIntrospection
    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
