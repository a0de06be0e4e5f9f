/*
 * Lets callers edit a FilterFunctionCall by reassigning its four properties, each backed by
 * TPropertyDelegate, starting from the element passed to the constructor. build returns that
 * original instance when hasChanges reports no edits, and otherwise constructs a new
 * FilterFunctionCall from the current property values.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
public class FilterFunctionCallBuilder(type: FilterFunctionCall) : ElementBuilder<FilterFunctionCall>(type, FilterFunctionCallIntrospection) {
    public var columnToProcess: ColumnReferenceExpression by TPropertyDelegate()
    public var filterFunction: FilterKind by TPropertyDelegate()
    public var stringValueToCompare: String by TPropertyDelegate()
    public var additionalStringValueToCompare: String by TPropertyDelegate()

    override fun build(): FilterFunctionCall{
        // With no changes, the caller gets back the very same instance rather than a new copy.
        if(!hasChanges())
            return this.baseElement
        return FilterFunctionCall(
            columnToProcess = columnToProcess,
            filterFunction = filterFunction,
            stringValueToCompare = stringValueToCompare,
            additionalStringValueToCompare = additionalStringValueToCompare,
        )
    }
}
