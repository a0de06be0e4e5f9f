/*
 * Describes one aggregation step as a serializable value: a column reference paired with an
 * aggregation kind, stored under the serial name "AggregationInvocation". Its introspection
 * descriptor is the shared singleton object, and its display label is built only once, on first
 * request.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("AggregationInvocation")
data class AggregationInvocation(
    val columnToProcess: ColumnReferenceExpression,
    val aggregationFunction: AggregationKind
) : SupportsIntrospection, TypeKindProvider {
    override val introspectionDescriptor: AggregationInvocationIntrospection
        get() = AggregationInvocationIntrospection

    override val typeKind: TypeKindEnum
        get() = TypeKindEnum.Type

    fun displayName() = displayNameValue

    private val displayNameValue by lazy {
        // A blank column expression falls back to the function name alone; otherwise a column
        // named price with a kind named K reads "price (K)".
        if (columnToProcess.expression.isBlank()) {
            aggregationFunction.name
        } else {
            "${columnToProcess.columnName} (${aggregationFunction.name})"
        }
    }
}
