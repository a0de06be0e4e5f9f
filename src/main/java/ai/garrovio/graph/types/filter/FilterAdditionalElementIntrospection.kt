/*
 * Singleton metadata for FilterAdditionalElement. It registers each field with its kind, supplies
 * a default instance, and creates builders. Field descriptors are built first and then gathered in
 * properties.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.LogicOperation
import ai.garrovio.graph.enums.introspection.LogicOperationIntrospection

object FilterAdditionalElementIntrospection : TypeIntrospectionBase<FilterAdditionalElement>() {

    val logicOp: PropertyIntrospection<FilterAdditionalElement, LogicOperation> =
        addField(
            property = FilterAdditionalElement::logicOp,
            fieldKind = LogicOperationIntrospection
        )

    val newElement: PropertyIntrospection<FilterAdditionalElement, ConditionGroup> =
        addField(
            property = FilterAdditionalElement::newElement,
            fieldKind = ConditionGroupIntrospection
        )

    /**
     * The condition group wraps FilterFunctionCallIntrospection.notMissingDefaultValue, whereas
     * the builder's initElement starts from that introspection's plain defaultValue.
     */
    override val defaultValue = FilterAdditionalElement(
        logicOp = LogicOperationIntrospection.defaultValue,
        newElement = ConditionGroup(FilterFunctionCallIntrospection.notMissingDefaultValue)
    )

    /**
     * Object initializers run top to bottom, so this list must come after both field declarations
     * or it would capture uninitialized values.
     */
    override val properties = listOf(
        logicOp,
        newElement
    )

    override fun createBuilder(value: FilterAdditionalElement): FilterAdditionalElementBuilder =
        FilterAdditionalElementBuilder(value)
}
