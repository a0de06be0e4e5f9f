/*
 * Mutable editor for an AggregationType, exposing its three fields as delegated properties and
 * assembling a new instance only when something was edited.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.ValueExpression

@ElementBuilderMarker
class AggregationTypeBuilder(type: AggregationType) : ElementBuilder<AggregationType>(type, AggregationTypeIntrospection) {
    var aggregationInvocationType: AggregationInvocation by TPropertyDelegate()
    var expression: ValueExpression by TPropertyDelegate()
    var customFormula: Boolean by TPropertyDelegate()

    override fun build(): AggregationType {
        // With no edits the original instance comes back as is, so an untouched builder returns
        // the same object, not an equal copy.
        return if (hasChanges()) {
            AggregationType(
                aggregationInvocationType = getValue("aggregationInvocationType"),
                expression = getValue("expression"),
                customFormula = getValue("customFormula")
            )
        } else this.baseElement
    }
}
