/*
 * Edits a Conversion through two delegated properties backed by the ElementBuilder base; build
 * yields the resulting Conversion.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.types.graph.expression.FieldType

@ElementBuilderMarker
class ConversionBuilder(type: Conversion): ElementBuilder<Conversion>(type, ConversionIntrospection) {
    var fieldToConvert by TPropertyDelegate<ColumnReferenceExpression>()
    var targetType by TPropertyDelegate<FieldType>()

    override fun build(): Conversion {
        // When no property was changed, the original element is returned as is; otherwise a new
        // Conversion is assembled from the stored values, looked up by property name.
        if(hasChanges()) {
            return Conversion(
                fieldToConvert = getValue("fieldToConvert") as ColumnReferenceExpression,
                targetType = getValue("targetType") as FieldType
            )
        }
        else {
            return baseElement
        }
    }
}
