/*
 * Describes a single filter condition to the graph framework: a column reference, a filter kind
 * and two free-text comparison values, each with the introspection that reads it and a placeholder
 * text. It also supplies two ready-made conditions and a builder for editing a condition. The
 * first is the plain default, and the second is a copy of it with the NotMissing kind.
 * notMissingDefaultValue copies defaultValue, so it must stay declared after it; in the reverse
 * order it would read defaultValue before it is set and fail on null.
 */
package ai.garrovio.graph.types.filter

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.FilterKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.FilterKindIntrospection

/**
 * Describes one filter condition: a column, the filter kind and up to two comparison values (the
 * second one only for Between).
 */
object FilterFunctionCallIntrospection : TypeIntrospectionBase<FilterFunctionCall>() {
    val columnToProcess = addField(
        FilterFunctionCall::columnToProcess,
        ColumnReferenceExpressionIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "Select column")
    )
    val filterFunction = addField(
        FilterFunctionCall::filterFunction,
        FilterKindIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "Select condition")
    )
    /**
     * Both comparison values are read as plain strings and share the placeholder Value.
     */
    val stringValueToCompare = addField(
        FilterFunctionCall::stringValueToCompare,
        StringTypeIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "Value")
    )
    val additionalStringValueToCompare = addField(
        FilterFunctionCall::additionalStringValueToCompare,
        StringTypeIntrospection,
        properties = PropertiesBagMap(Property.placeholder to "Value")
    )

    /**
     * Listed after all four fields, since object members initialize top to bottom.
     */
    override val properties: List<PropertyIntrospection<FilterFunctionCall, Any?>> =
        listOf(columnToProcess, filterFunction, stringValueToCompare, additionalStringValueToCompare)

    /** No column, the default kind ([FilterKind.Missing]) and empty values. */
    override val defaultValue: FilterFunctionCall = FilterFunctionCall(
        columnToProcess = ColumnReferenceExpressionIntrospection.defaultValue,
        filterFunction = FilterKindIntrospection.defaultValue,
    )

    /** The default condition with [FilterKind.NotMissing], the kind new filter rows start with. */
    val notMissingDefaultValue: FilterFunctionCall = defaultValue.copy(filterFunction = FilterKind.NotMissing)

    /**
     * Returns a builder over the given condition value.
     */
    override fun createBuilder(value: FilterFunctionCall) = FilterFunctionCallBuilder(value)
}
