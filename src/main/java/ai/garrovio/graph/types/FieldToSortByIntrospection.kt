/*
 * Describes FieldToSortBy to the introspection framework. Each field is registered through
 * addField with the introspection of its value type and a bag of display properties. The default
 * value is assembled from the defaults of those two value introspections. The field list gives the
 * fixed order, and createBuilder hands out a FieldToSortByBuilder seeded with an existing value,
 * so edits start from that value rather than from the default.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.kind.enums.SortKind
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection
import ai.garrovio.graph.enums.introspection.SortKindIntrospection

/**
 * Type introspection object for [FieldToSortBy], providing metadata about
 * the sort descriptor.
 */
public object FieldToSortByIntrospection
    : TypeIntrospectionBase<FieldToSortBy>() {

    /**
     * The column to sort by.
     */
    public val sourceColumn: PropertyIntrospection<FieldToSortBy, ColumnReferenceExpression> = addField(
        FieldToSortBy::sourceColumn,
        ColumnReferenceExpressionIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.humanName to "sourceColumn",
                Property.placeholder to "Select column",
                Property.emptySelectorText to "No columns found"
            )
        )
    )

    /**
     * The sort direction.
     */
    public val sortKind: PropertyIntrospection<FieldToSortBy, SortKind> = addField(
        FieldToSortBy::sortKind,
        SortKindIntrospection,
        properties = PropertiesBagMap(
            Property.humanName to "sortKind"
        )
    )

    // The default pairs the column introspection's default with the sort kind introspection's
    // default, so it changes whenever either of those defaults changes.
    override val defaultValue: FieldToSortBy = FieldToSortBy(
        ColumnReferenceExpressionIntrospection.defaultValue,
        SortKindIntrospection.defaultValue
    )

    // Kotlin runs object property initializers in textual order, so this list must stay below both
    // field declarations or it would capture nulls; the order is sourceColumn, then sortKind.
    override val properties: List<PropertyIntrospection<FieldToSortBy, *>> = listOf(
        sourceColumn,
        sortKind
    )

    // The builder starts from the given value, not from defaultValue.
    override fun createBuilder(value: FieldToSortBy): FieldToSortByBuilder =
        FieldToSortByBuilder(value)

}
