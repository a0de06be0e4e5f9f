/*
 * Edits both strings of a FilteringValue through the builder machinery.
 */
package ai.garrovio.enrichment.domain.provider.parameter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class FilteringValueBuilder(value: FilteringValue) : ElementBuilder<FilteringValue>(value, FilteringValueIntrospection) {
    var displayValue: String by TPropertyDelegate()
    var enrichmentSpecificValue: String by TPropertyDelegate()

    /**
     * When there are no changes, the base value is returned as it is; any edit gives a new
     * FilteringValue built from both fields.
     */
    override fun build(): FilteringValue =
        if (hasChanges()) FilteringValue(displayValue, enrichmentSpecificValue) else baseElement
}
