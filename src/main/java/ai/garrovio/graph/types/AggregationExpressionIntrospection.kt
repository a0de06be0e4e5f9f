/*
 * Singleton metadata for AggregationExpression that describes its two fields with their value
 * types and display properties. The properties list fixes their order, the default instance is
 * built from each field type's own default, and createBuilder hands a value to
 * AggregationExpressionBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object AggregationExpressionIntrospection : TypeIntrospectionBase<AggregationExpression>() {


    val newColumnName = addField(
        AggregationExpression::newColumnName,
        StringTypeIntrospection, providesContext = false, properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "Column name",
                Property.placeholder to "(optional)"
            )
        )
    )


    val aggregation = addField(
        AggregationExpression::aggregation, AggregationTypeIntrospection
    )


    override val properties = listOf(
        newColumnName, aggregation
    )

    override val defaultValue = AggregationExpression(
        StringTypeIntrospection.defaultValue, AggregationTypeIntrospection.defaultValue
    )

    override fun createBuilder(value: AggregationExpression): AggregationExpressionBuilder = AggregationExpressionBuilder(value)
}
