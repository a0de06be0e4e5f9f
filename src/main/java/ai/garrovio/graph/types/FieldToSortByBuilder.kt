/*
 * Editable wrapper around a FieldToSortBy, linked to FieldToSortByIntrospection through
 * ElementBuilder; the delegated properties hold edits and build turns them into a FieldToSortBy.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class FieldToSortByBuilder(type: FieldToSortBy) : ElementBuilder<FieldToSortBy>(
    type, FieldToSortByIntrospection
) {
    var sourceColumn by TPropertyDelegate<ColumnReferenceExpression>()
    var sortKind by TPropertyDelegate<SortKind>()
    
    /**
     * A new instance is made only when hasChanges reports edits, from the values stored under
     * sourceColumn and sortKind; otherwise baseElement is returned as is.
     */
    override fun build(): FieldToSortBy = if (hasChanges()) {
        FieldToSortBy(
            getValue("sourceColumn") as ColumnReferenceExpression,
            getValue("sortKind") as SortKind
        )
    } else {
        baseElement
    }
}
