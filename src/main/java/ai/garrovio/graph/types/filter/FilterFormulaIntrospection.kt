/*
 * Describes the FilterFormula type to the introspection framework: a leading ConditionGroup
 * followed by a list of FilterAdditionalElement entries, each field tied to the introspection of
 * its value type. The default value is assembled from those same introspections' defaults, and
 * createBuilder wraps a value in FilterFormulaBuilder for editing.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property

object FilterFormulaIntrospection : TypeIntrospectionBase<FilterFormula>() {
    val newFirstElement: PropertyIntrospection<FilterFormula, ConditionGroup> = addField(
        FilterFormula::newFirstElement,
        ConditionGroupIntrospection,
    )

    /**
     * The element introspection is wrapped in ListTypeIntrospection, and the field carries an "Add
     * group" label as its add control.
     */
    val additionalElements: PropertyIntrospection<FilterFormula, List<FilterAdditionalElement>> = addField(
        FilterFormula::additionalElements,
        ListTypeIntrospection(FilterAdditionalElementIntrospection),
        properties = PropertiesBagMap(Property.addControl to "Add group"),
    )

    override val defaultValue: FilterFormula =
        FilterFormula(
            newFirstElement = ConditionGroupIntrospection.defaultValue,
            additionalElements = ListTypeIntrospection(FilterAdditionalElementIntrospection).defaultValue,
        )

    /**
     * The index comments mark each field's position in this list, so reordering entries changes
     * those positions.
     */
    override val properties: List<PropertyIntrospection<FilterFormula, Any?>> =
        listOf(
            /*0*/ newFirstElement,
            /*1*/ additionalElements,
        )

    override fun createBuilder(value: FilterFormula): FilterFormulaBuilder {
        return FilterFormulaBuilder(value)
    }
}
