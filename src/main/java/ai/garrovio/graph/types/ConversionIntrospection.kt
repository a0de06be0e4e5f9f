/*
 * Describes Conversion for generic tooling as a singleton: it registers both properties with their
 * own introspections, supplies a default built from those introspections' defaults, and creates
 * builders for editing instances.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.FieldTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object ConversionIntrospection : TypeIntrospectionBase<Conversion>() {

    val fieldToConvert = addField(Conversion::fieldToConvert, ColumnReferenceExpressionIntrospection)
    val targetType = addField(Conversion::targetType, FieldTypeIntrospection)

    override val defaultValue: Conversion = Conversion(
        fieldToConvert = ColumnReferenceExpressionIntrospection.defaultValue,
        targetType = FieldTypeIntrospection.defaultValue
    )

    /**
     * Lists the same two registered fields, fieldToConvert then targetType, for consumers that
     * walk the properties.
     */
    override val properties: List<PropertyIntrospection<Conversion, *>> = listOf(
        fieldToConvert,
        targetType
    )

    override fun createBuilder(value: Conversion): ConversionBuilder {
        return ConversionBuilder(value)
    }
}
