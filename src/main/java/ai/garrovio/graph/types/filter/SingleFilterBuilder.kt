/*
 * Edits a copy of an existing SingleFilter: the delegated properties read and write values kept by
 * the ElementBuilder base under their property names, and build() assembles them into a new
 * SingleFilter.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.expressions.primitive.BooleanExpression

@ElementBuilderMarker
class SingleFilterBuilder(type: SingleFilter) : ElementBuilder<SingleFilter>(
    type,
    SingleFilterIntrospection
) {

    var formula: FilterFunctionCall by TPropertyDelegate()
    var expression: BooleanExpression by TPropertyDelegate()
    var customFormula: Boolean by TPropertyDelegate()

    inline fun buildFormula(body: FilterFunctionCallBuilder.() -> Unit) {
        // The nested builder starts from the current formula, so body() changes that formula, and
        // the result is stored back under the same key.
        val builder = FilterFunctionCallBuilder(getValue("formula") as FilterFunctionCall)
        builder.body()
        setValue("formula", builder.build())
    }

    override fun build(): SingleFilter {
        // With no changes, the original instance is returned.
        if (!hasChanges()) return baseElement

        return SingleFilter(
            getValue("formula") as FilterFunctionCall,
            getValue("expression") as BooleanExpression,
            getValue("customFormula") as Boolean
        )
    }
}
