/*
 * Edits a JoinOutputColumn through two delegated properties, and build makes a new value from them
 * only when hasChanges reports an edit, otherwise returning the element it started from.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class JoinOutputColumnBuilder(
    type: JoinOutputColumn
) : ElementBuilder<JoinOutputColumn>(type, JoinOutputColumnIntrospection) {
    var inputColumn by TPropertyDelegate<ColumnReferenceExpression>()
    var outputColumn by TPropertyDelegate<String>()

    override fun build(): JoinOutputColumn {
        // The getValue keys match the delegated property names inputColumn and outputColumn, so a
        // rename must change both.
        return if (hasChanges())
            JoinOutputColumn(
                getValue("inputColumn"),
                getValue("outputColumn")
            )
        else
            baseElement
    }
}
