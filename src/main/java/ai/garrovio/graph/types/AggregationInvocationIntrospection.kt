/*
 * Acts as the single descriptor for AggregationInvocation: it registers both fields with their
 * nested introspections and editor hints, supplies a default instance, lists the properties and
 * creates builders for editing. The fields must be set before properties reads them, which holds
 * because object members initialise in declaration order and the fields come first.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.AggregationKindIntrospection

object AggregationInvocationIntrospection : TypeIntrospectionBase<AggregationInvocation>() {
    /**
     * This field is marked as not providing context, and its placeholder and the text for an empty
     * column list are fixed English strings.
     */
    val columnToProcess = addField(AggregationInvocation::columnToProcess, ColumnReferenceExpressionIntrospection,
        providesContext = false,
        propertiesBag = PropertiesBagMap(
            mapOf(
                Pair(Property.placeholder, "Column"),
                Pair(Property.emptySelectorText, "No columns found")
            )
        )
    )

    val aggregationFunction = addField(AggregationInvocation::aggregationFunction, AggregationKindIntrospection,
        propertiesBag = PropertiesBagMap(
            Pair(Property.placeholder, "Function")
        )
    )

    /**
     * Each part takes the default of its own introspection, so this default follows any change to
     * theirs.
     */
    override val defaultValue: AggregationInvocation = AggregationInvocation(
        ColumnReferenceExpressionIntrospection.defaultValue,
        AggregationKindIntrospection.defaultValue
    )

    override val properties: List<PropertyIntrospection<AggregationInvocation, Any>> = listOf(
        columnToProcess, aggregationFunction
    )

    override fun createBuilder(value: AggregationInvocation)
        = AggregationInvocationBuilder(value)
}
