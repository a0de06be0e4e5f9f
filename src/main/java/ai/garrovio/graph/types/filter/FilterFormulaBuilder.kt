/*
 * Edits a FilterFormula through delegated properties that are stored by the ElementBuilder base.
 * The inline helpers run nested child builders, build their results and store them under the
 * property's name. build returns the original formula when nothing was changed, and otherwise
 * creates a new one from the stored values.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class FilterFormulaBuilder(type: FilterFormula) : ElementBuilder<FilterFormula>(
    type,
    introspection = FilterFormulaIntrospection,
) {
    var newFirstElement: ConditionGroup by TPropertyDelegate()
    var additionalElements: List<FilterAdditionalElement> by TPropertyDelegate()

    inline fun initFirstElement(body: FilterFunctionCallBuilder.() -> Unit) {
        // The group always starts from notMissingDefaultValue, not from the current first element,
        // so whatever the first element held before is replaced.
        val builder = FilterFunctionCallBuilder(FilterFunctionCallIntrospection.notMissingDefaultValue)
        body(builder)
        setValue(::newFirstElement.name, ConditionGroup(builder.build()))
    }

    inline fun buildAdditionalElements(body: MutableList<FilterAdditionalElement>.() -> Unit) {
        // The list built here replaces the whole stored list; nothing is appended to the existing
        // elements.
        val list = buildList { body(this) }
        setValue(::additionalElements.name, list)
    }

    /**
     * This is declared as a MutableList extension so it can be called inside the
     * buildAdditionalElements lambda. Each element starts from the introspection default value.
     */
    inline fun MutableList<FilterAdditionalElement>.addAdditionalElement(body: FilterAdditionalElementBuilder.() -> Unit) {
        val defaultValue = FilterAdditionalElementIntrospection.defaultValue
        val elementBuilder = FilterAdditionalElementBuilder(defaultValue)
        body(elementBuilder)
        this.add(elementBuilder.build())
    }

    override fun build(): FilterFormula {
        // An unchanged builder returns the same instance it was created with.
        return if (this.hasChanges()) {
            FilterFormula(
                newFirstElement = getValue(::newFirstElement.name) as ConditionGroup,
                additionalElements = getValue(::additionalElements.name) as List<FilterAdditionalElement>,
            )
        } else {
            baseElement
        }
    }
}
