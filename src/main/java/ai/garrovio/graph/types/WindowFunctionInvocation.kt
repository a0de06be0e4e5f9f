/*
 * Pairs a column reference with a window function kind as a serializable value that is tagged
 * "WindowFunctionInvocation" when serialized, and exposes a shared introspection descriptor and a
 * fixed type kind.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.SupportsIntrospection
import ai.garrovio.core.graph.introspection.kind.TypeKindEnum
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.core.graph.introspection.kind.enums.WindowFunctionKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("WindowFunctionInvocation")
data class WindowFunctionInvocation(
    val columnToProcess: ColumnReferenceExpression,
    val windowFunction: WindowFunctionKind
) : SupportsIntrospection, TypeKindProvider {
    /**
     * Each instance returns the same singleton object, so field metadata is shared across all
     * values rather than held per instance.
     */
    override val introspectionDescriptor: WindowFunctionInvocationIntrospection
        get() = WindowFunctionInvocationIntrospection

    override val typeKind: TypeKindEnum get() = TypeKindEnum.Type
}
