/*
 * Serializable value pairing a result column name with an aggregation type, registered under the
 * serial name AggregationExpression; it hands out its shared introspection object for field
 * metadata and reports the Type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AggregationExpression")
data class AggregationExpression(
    val newColumnName: String,
    val aggregation: AggregationType,
) : SupportsIntrospection, TypeKindProvider {

    override val introspectionDescriptor: AggregationExpressionIntrospection
        get() = AggregationExpressionIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type
}
