package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.builder.ElementBuilder
import ai.garrovio.core.graph.introspection.builder.ElementBuilderMarker
import ai.garrovio.core.graph.introspection.builder.TPropertyDelegate

@ElementBuilderMarker
class ConditionGroupBuilder(
    type: ConditionGroup,
) :
    ElementBuilder<ConditionGroup>(type, ConditionGroupIntrospection) {
    /**
     * Builds a new instance of type ConditionGroup. If no properties were modified, it returns the original element without creating a new copy.
     *
     * @return A new ConditionGroup instance or base element if no properties were modified.
     */
    override fun build(): ConditionGroup = when (hasChanges()) {
        // The new instance takes the current values of both builder properties.
        true -> ConditionGroup(
            firstElement = firstElement,
            additionalElements = additionalElements,
        )
        // The original element is returned unchanged, so identity is kept when nothing was edited.
        false -> baseElement
    }

    var firstElement: FilterFunctionCall by TPropertyDelegate()

    var additionalElements: List<AdditionalFilterFunctionCall> by TPropertyDelegate()
}
