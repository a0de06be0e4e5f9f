/*
 * Edits a FieldToGroupBy through delegated properties seeded from the given instance. build
 * creates a new value only when something changed.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.SortKind

@ElementBuilderMarker
public class FieldToGroupByBuilder(type: FieldToGroupBy) :
    ElementBuilder<FieldToGroupBy>(type, FieldToGroupByIntrospection) {

    public var sourceColumn: GroupByColumnReference by TPropertyDelegate()
    public var sortKind: SortKind by TPropertyDelegate()

    /**
     * Both values are looked up by their property names and cast back to their types; with no
     * changes the original baseElement is returned as is, not a copy.
     */
    override fun build(): FieldToGroupBy {
        return if (hasChanges())
            FieldToGroupBy(
                getValue(FieldToGroupBy::sourceColumn.name) as GroupByColumnReference,
                getValue(FieldToGroupBy::sortKind.name) as SortKind
            )
        else {
            this.baseElement
        }
    }
}
