/*
 * Edits all five fields of an output property through the builder machinery.
 */
package ai.garrovio.enrichment.domain.provider.query

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.parser.domain.json.JsonPathExpression
import ai.garrovio.types.graph.expression.FieldType

@ElementBuilderMarker
class EnrichmentProviderQueryPropertyBuilder(value: EnrichmentProviderQueryProperty) :
    ElementBuilder<EnrichmentProviderQueryProperty>(value, EnrichmentProviderQueryPropertyIntrospection) {
    var name: String by TPropertyDelegate()
    var type: FieldType by TPropertyDelegate()
    var path: JsonPathExpression by TPropertyDelegate()
    var description: String by TPropertyDelegate()
    var isSelected: Boolean by TPropertyDelegate()

    /**
     * Uses the primary constructor, since path here is already a JsonPathExpression. When there
     * are no changes, the base property is returned.
     */
    override fun build(): EnrichmentProviderQueryProperty =
        if (hasChanges()) EnrichmentProviderQueryProperty(name, type, path, description, isSelected) else baseElement
}
