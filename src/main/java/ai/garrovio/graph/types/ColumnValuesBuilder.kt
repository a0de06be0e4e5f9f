/*
 * Wraps an existing ColumnValues so its two fields can be reassigned through delegated properties
 * and then rebuilt. build creates a new instance only when something has changed, and otherwise
 * hands back the wrapped original.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.IntrospectionProvidesProperties
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.kind.TypeKindProvider
import ai.garrovio.expressions.primitive.ValueExpression

@ElementBuilderMarker
class ColumnValuesBuilder(type: ColumnValues) :
    ai.garrovio.core.graph.introspection.builder.ElementBuilder<ColumnValues>(
        type,
        ColumnValuesIntrospection
    ) {

    var sourceColumn: FieldToSortBy
            by ai.garrovio.core.graph.introspection.builder.TPropertyDelegate()

    var values: List<ValueExpression>
            by ai.garrovio.core.graph.introspection.builder.TPropertyDelegate()

    override fun build(): ColumnValues {
        // The string keys match the property names declared above, and both reads are unchecked
        // casts.
        if (this.hasChanges()) return ColumnValues(
            this.getValue("sourceColumn") as FieldToSortBy,
            this.getValue("values") as List<ValueExpression>
        )
        else return this.baseElement
    }
}
