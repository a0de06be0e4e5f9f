/*
 * Edits a WindowFunctionInvocation, the pairing of a column to process with a window function
 * kind, through delegated properties backed by WindowFunctionInvocationIntrospection.
 */
package ai.garrovio.graph.nodes.builders

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.WindowFunctionKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.graph.types.WindowFunctionInvocation
import ai.garrovio.graph.types.WindowFunctionInvocationIntrospection

@ElementBuilderMarker
class WindowFunctionInvocationBuilder(type: WindowFunctionInvocation) : ElementBuilder<WindowFunctionInvocation>(
    type, WindowFunctionInvocationIntrospection
) {
    var columnToProcess: ColumnReferenceExpression by TPropertyDelegate()
    var windowFunction: WindowFunctionKind by TPropertyDelegate()

    /**
     * When hasChanges is false, the original baseElement is returned, so a caller such as
     * buildAggregationInvocation writes back the same object. Otherwise a new invocation is made
     * from the current column and function.
     */
    override fun build(): WindowFunctionInvocation {
        return if (hasChanges()) WindowFunctionInvocation(columnToProcess, windowFunction)
        else baseElement
    }
}
