/*
 * Mutable editor over an existing StandardizedEntryType; its two properties go through
 * TPropertyDelegate, and build reads them back.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.PrimitiveValueExpression

@ElementBuilderMarker
class StandardizedEntryTypeBuilder(
    type: StandardizedEntryType
) : ElementBuilder<StandardizedEntryType>(
    type,
    StandardizedEntryTypeIntrospection
) {
    var standardizedValue: String by TPropertyDelegate()
    var values: List<PrimitiveValueExpression> by TPropertyDelegate()
    /**
     * Returns the untouched base element when nothing changed; otherwise values are fetched under
     * the data class property names "standardizedValue" and "values" and cast back to their
     * declared types.
     */
    override fun build() =
        if (this.hasChanges()) StandardizedEntryType(
            standardizedValue = getValue(StandardizedEntryType::standardizedValue.name) as String,
            values = getValue(StandardizedEntryType::values.name) as List<PrimitiveValueExpression>
        ) else baseElement
}
