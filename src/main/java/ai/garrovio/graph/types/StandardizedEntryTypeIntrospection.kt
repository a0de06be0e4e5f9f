/*
 * Singleton introspection descriptor for StandardizedEntryType that registers its two fields with
 * their type introspections and creates builders. The default value has an empty standardized
 * string and no values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.expressions.primitive.introspections.PrimitiveValueExpressionIntrospection

object StandardizedEntryTypeIntrospection :
    TypeIntrospectionBase<StandardizedEntryType>() {
    override val defaultValue = StandardizedEntryType("")
    val standardizedValue = addField(
        StandardizedEntryType::standardizedValue,
        StringTypeIntrospection
    )
    /**
     * Each list element is described by PrimitiveValueExpressionIntrospection, and the field
     * carries the human name "row".
     */
    val values = addField(
        StandardizedEntryType::values,
        ListTypeIntrospection(PrimitiveValueExpressionIntrospection),
        properties = PropertiesBagMap(Property.humanName to "row")
    )
    /**
     * Must stay below the field declarations: object members initialize in text order, so placing
     * this earlier would capture uninitialized fields.
     */
    override val properties = listOf(
        standardizedValue,
        values
    )

    override fun createBuilder(value: StandardizedEntryType) =
        StandardizedEntryTypeBuilder(value)
}
