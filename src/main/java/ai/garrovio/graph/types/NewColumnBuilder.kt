/*
 * Mutable builder for NewColumn, registered with NewColumnIntrospection, whose four delegated vars
 * mirror the constructor fields.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class NewColumnBuilder(type: NewColumn) : ElementBuilder<NewColumn>(type, NewColumnIntrospection) {
    var newFieldName: String by TPropertyDelegate()
    var replacedField: ColumnReferenceExpression by TPropertyDelegate()
    var overwrite: Boolean by TPropertyDelegate()
    var position: Int by TPropertyDelegate()

    /**
     * Rebuilds only when something changed. Each value is read by its property name as a string,
     * so these keys must match the var names, and a stored value of another type fails the cast.
     */
    override fun build(): NewColumn =
        if (hasChanges()) {
            NewColumn(
                newFieldName = getValue("newFieldName") as String,
                replacedField = getValue("replacedField") as ColumnReferenceExpression,
                overwrite = getValue("overwrite") as Boolean,
                position = getValue("position") as Int,
            )
        } else {
            baseElement
        }
}
