/*
 * Edits an AggregationInvocation: each property is backed by a delegate over the values that the
 * element builder stores, and build turns those values back into a new invocation.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.AggregationKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class AggregationInvocationBuilder(type: AggregationInvocation)
    : ElementBuilder<AggregationInvocation>(type, AggregationInvocationIntrospection) {

    var columnToProcess: ColumnReferenceExpression by TPropertyDelegate()
    var aggregationFunction: AggregationKind by TPropertyDelegate()

    override fun build(): AggregationInvocation {
        // Values are read back by their property names as strings, so these keys must match the
        // property names; with no changes, the original instance is returned as is.
        return if (this.hasChanges()) AggregationInvocation(
            getValue("columnToProcess") as ColumnReferenceExpression,
            getValue("aggregationFunction") as AggregationKind
        ) else baseElement
    }
}
