package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation

/**
 * DSL builder for [FilterAdditionalElement].
 * Provides convenient access to logicOp and newElement sub-elements.
 */
@ElementBuilderMarker
class FilterAdditionalElementBuilder(
    type: FilterAdditionalElement
) : ElementBuilder<FilterAdditionalElement>(
    baseElement = type,
    introspection = FilterAdditionalElementIntrospection
) {

    /** Logic operation for combining filters */
    var logicOp by TPropertyDelegate<LogicOperation>()

    /** The new element, wrapped in a ConditionGroup */
    var newElement by TPropertyDelegate<ConditionGroup>()

    /**
     * Initialize the newElement with a FilterFunctionCall built from the default value.
     * The body is applied to a [FilterFunctionCallBuilder].
     */
    inline fun initElement(body: FilterFunctionCallBuilder.() -> Unit) {
        // Starts from the introspection default, not from the current newElement, so any earlier
        // newElement is replaced rather than edited.
        val builder = FilterFunctionCallBuilder(FilterFunctionCallIntrospection.defaultValue)
        builder.body()
        // newElement holds a ConditionGroup, so the built call is wrapped before it is stored.
        setValue("newElement", ConditionGroup(builder.build()))
    }

    /**
     * When hasChanges() is false, the original element is returned as is; otherwise both values
     * are read back and cast.
     */
    override fun build(): FilterAdditionalElement =
        if (hasChanges()) FilterAdditionalElement(
            logicOp = getValue("logicOp") as LogicOperation,
            newElement = getValue("newElement") as ConditionGroup
        ) else baseElement
}
