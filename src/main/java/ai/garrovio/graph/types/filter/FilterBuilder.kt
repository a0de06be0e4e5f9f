/*
 * Mutable DSL builder over a Filter. Its three properties are read and written by name through
 * getValue/setValue, and build returns a new Filter only when a value changed.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.BooleanExpression

@ElementBuilderMarker
class FilterBuilder(
    type: Filter
) : ElementBuilder<Filter>(
    baseElement = type,
    introspection = FilterIntrospection
) {
    var formula by TPropertyDelegate<FilterFormula>()
    var expression by TPropertyDelegate<BooleanExpression>()
    var customFormula by TPropertyDelegate<Boolean>()

    /**
     * The nested builder starts from the current formula, so edits build on earlier ones before
     * the result is stored back.
     */
    inline fun buildFormula(body: FilterFormulaBuilder.() -> Unit) {
        val builder = FilterFormulaBuilder(getValue("formula") as FilterFormula)
        builder.body()
        setValue("formula", builder.build())
    }

    /**
     * With no changes, the original baseElement instance is returned rather than a copy.
     */
    override fun build(): Filter =
        if (hasChanges()) Filter(
            formula = getValue("formula") as FilterFormula,
            expression = getValue("expression") as BooleanExpression,
            customFormula = getValue("customFormula") as Boolean
        ) else baseElement
}
