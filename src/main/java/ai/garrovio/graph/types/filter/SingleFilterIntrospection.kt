/*
 * Describes how each of a SingleFilter's three fields is introspected. Each field is registered
 * through addField together with the introspection for its value type and, where needed, display
 * properties. The registered fields are gathered into the properties list. createBuilder wraps an
 * existing value in a SingleFilterBuilder, and defaultValue assembles a SingleFilter from the
 * default of each field's type introspection.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.expressions.primitive.BooleanExpression
import ai.garrovio.expressions.primitive.introspections.BooleanExpressionIntrospection

object SingleFilterIntrospection : TypeIntrospectionBase<SingleFilter>() {

    val formula = addField(
        SingleFilter::formula,
        FilterFunctionCallIntrospection
    )

    val expression: PropertyIntrospection<SingleFilter, BooleanExpression> = addField(
        SingleFilter::expression,
        BooleanExpressionIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "12.3, “text” or function")
    )

    /**
     * Unlike the other fields, this one passes false as a third argument to addField and gives a
     * human-readable label.
     */
    val customFormula: PropertyIntrospection<SingleFilter, Boolean> =
        addField(
            SingleFilter::customFormula,
            BooleanTypeIntrospection,
            false,
            properties = PropertiesBagMap(Property.humanName to "Custom formula")
        )

    /**
     * The order here is formula, expression, customFormula; a field declared above but left out of
     * this list is not exposed through properties.
     */
    override val properties: List<PropertyIntrospection<SingleFilter, Any?>> =
        listOf(formula, expression, customFormula)

    override fun createBuilder(value: SingleFilter) = SingleFilterBuilder(value)

    /**
     * customFormula takes BooleanTypeIntrospection's default here, not the false passed to
     * addField above.
     */
    override val defaultValue: SingleFilter =
        SingleFilter(
            formula = FilterFunctionCallIntrospection.defaultValue,
            expression = BooleanExpressionIntrospection.defaultValue,
            customFormula = BooleanTypeIntrospection.defaultValue
        )
}
