/*
 * Describes a filter condition group as a required first condition plus a list of extra
 * conditions, each read by its own introspection, and supplies the group's default value and
 * builder. The default reuses FilterFunctionCallIntrospection.notMissingDefaultValue, so reading
 * it initializes that object first. That object never refers back here, so no initialization cycle
 * arises.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property

/**
 * Describes a group of filter conditions: a first condition followed by conditions joined with
 * AND/OR.
 */
object ConditionGroupIntrospection : TypeIntrospectionBase<ConditionGroup>() {
    val firstElement = addField(ConditionGroup::firstElement, FilterFunctionCallIntrospection)
    /**
     * Extra conditions are AdditionalFilterFunctionCall entries, and the addControl property
     * labels the control that appends one.
     */
    val additionalElements = addField(
        ConditionGroup::additionalElements,
        ListTypeIntrospection(AdditionalFilterFunctionCallIntrospection),
        properties = PropertiesBagMap(Property.addControl to "Add condition")
    )

    /**
     * Lists both fields after they are declared, as object initializers run in order.
     */
    override val properties: List<PropertyIntrospection<ConditionGroup, Any?>> = listOf(firstElement, additionalElements)

    /** One "not missing" condition and nothing else, like the groups added in the UI. */
    override val defaultValue: ConditionGroup = ConditionGroup(FilterFunctionCallIntrospection.notMissingDefaultValue)

    override fun createBuilder(value: ConditionGroup) = ConditionGroupBuilder(value)
}
