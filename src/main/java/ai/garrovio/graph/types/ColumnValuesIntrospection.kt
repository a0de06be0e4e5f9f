/*
 * Describes the ColumnValues type as a singleton. Each field is registered with the introspection
 * for its own type, a default instance is assembled from those types' defaults, and builders are
 * created for editing instances. ColumnValuesBuilder passes this same object back to its base
 * class.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.expressions.primitive.ValueExpression
import ai.garrovio.expressions.primitive.introspections.ValueExpressionIntrospection

object ColumnValuesIntrospection :
    TypeIntrospectionBase<ColumnValues>() {
    val sourceColumn: PropertyIntrospection<ColumnValues, FieldToSortBy> =
        addField(ColumnValues::sourceColumn, FieldToSortByIntrospection)

    val values: PropertyIntrospection<ColumnValues, List<ValueExpression>> =
        addField(ColumnValues::values, ListTypeIntrospection(ValueExpressionIntrospection))

    override val defaultValue: ColumnValues =
        ColumnValues(
            sourceColumn = FieldToSortByIntrospection.defaultValue,
            values = ListTypeIntrospection(ValueExpressionIntrospection).defaultValue
        )

    /**
     * Lists the fields in constructor order, sourceColumn first and then values.
     */
    override val properties: List<PropertyIntrospection<ColumnValues, Any?>> =
        listOf(
            sourceColumn,
            values
        )

    /**
     * Returns the concrete builder type rather than the base one.
     */
    override fun createBuilder(value: ColumnValues): ColumnValuesBuilder {
        return ColumnValuesBuilder(value)
    }
}
