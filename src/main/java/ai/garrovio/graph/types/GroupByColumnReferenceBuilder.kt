/*
 * Edits a GroupByColumnReference through delegated column and isTotals properties tied to
 * GroupByColumnReferenceIntrospection, then turns the edits back into an immutable value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
public class GroupByColumnReferenceBuilder(
    type: GroupByColumnReference
) : ElementBuilder<GroupByColumnReference>(
    type,
    GroupByColumnReferenceIntrospection
) {

    public var column: ColumnReferenceExpression by TPropertyDelegate()

    public var isTotals: Boolean by TPropertyDelegate()

    override fun build(): GroupByColumnReference {
        return if (hasChanges()) {
            // Arguments follow the constructor order, column then isTotals, and each is read by
            // its name string.
            GroupByColumnReference(
                getValue("column"),
                getValue("isTotals")
            )
        } else {
            // With no changes, the starting instance itself is returned.
            baseElement
        }
    }

}
