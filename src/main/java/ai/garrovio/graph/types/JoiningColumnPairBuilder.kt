/*
 * A mutable builder for JoiningColumnPair. Its two properties read and write through
 * TPropertyDelegate, and build produces a pair from the edited values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression

@ElementBuilderMarker
class JoiningColumnPairBuilder(
    type: JoiningColumnPair
) : ElementBuilder<JoiningColumnPair>(type, JoiningColumnPairIntrospection) {
    var mainNodeColumnReference: ColumnReferenceExpression by TPropertyDelegate()

    var myColumnReference: ColumnReferenceExpression by TPropertyDelegate()

    override fun build(): JoiningColumnPair {
        // Values are looked up by property name, so these strings must match the declared property
        // names. When nothing was edited, baseElement is returned and the same instance is kept.
        return if (hasChanges()) JoiningColumnPair(
            mainNodeColumnReference = getValue("mainNodeColumnReference") as ColumnReferenceExpression,
            myColumnReference = getValue("myColumnReference") as ColumnReferenceExpression
        ) else baseElement
    }


}
