/*
 * Editable copy of an AggregationExpression: fields are read and written through property
 * delegates, and build makes a new instance only after an edit, otherwise returning the original.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class AggregationExpressionBuilder(type: AggregationExpression) : ElementBuilder<AggregationExpression>(
    type, AggregationExpressionIntrospection
) {
    var newColumnName: String by TPropertyDelegate()
    var aggregation: AggregationType by TPropertyDelegate()


    override fun build(): AggregationExpression {
        // The getValue keys must match the delegated property names above, since they are looked
        // up by these strings and cast to the field types.
        return if (hasChanges()) AggregationExpression(
            getValue("newColumnName") as String,
            getValue("aggregation") as AggregationType
        ) else baseElement
    }
}
