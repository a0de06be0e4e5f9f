/*
 * Describes the Filter type to the introspection framework through three fields: a structured
 * FilterFormula, a free-form BooleanExpression, and a Boolean customFormula flag. Each field is
 * tied to the introspection of its value type. The default Filter is built from those
 * introspections' own defaults, and createBuilder wraps a value in FilterBuilder.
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

object FilterIntrospection : TypeIntrospectionBase<Filter>() {
    val formula: PropertyIntrospection<Filter, FilterFormula> = addField(
        Filter::formula,
        FilterFormulaIntrospection,
    )

    /**
     * The placeholder property supplies "Condition" as hint text for this field.
     */
    val expression: PropertyIntrospection<Filter, BooleanExpression> = addField(
        Filter::expression,
        BooleanExpressionIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "Condition"),
    )

    /**
     * Of the three fields, only this one passes providesContext = false. It also gets "Custom
     * formula" as its human-readable name.
     */
    val customFormula: PropertyIntrospection<Filter, Boolean> = addField(
        Filter::customFormula,
        BooleanTypeIntrospection,
        providesContext = false,
        properties = PropertiesBagMap(Property.humanName to "Custom formula"),
    )

    /**
     * Each field's default comes from its own introspection, so changing one of those defaults
     * also changes the default Filter.
     */
    override val defaultValue: Filter =
        Filter(
            formula = FilterFormulaIntrospection.defaultValue,
            expression = BooleanExpressionIntrospection.defaultValue,
            customFormula = BooleanTypeIntrospection.defaultValue,
        )

    /**
     * Field order here is formula, expression, customFormula.
     */
    override val properties: List<PropertyIntrospection<Filter, Any?>> = listOf(
        formula,
        expression,
        customFormula,
    )

    override fun createBuilder(value: Filter): FilterBuilder {
        return FilterBuilder(value)
    }
}
