/*
 * Describes GroupByColumnReference to the introspection framework. Both fields are registered with
 * providesContext set to false: column uses the column-reference introspection and isTotals the
 * boolean one. The default is the default column with totals off. The field list fixes the order,
 * and createBuilder seeds a GroupByColumnReferenceBuilder from an existing value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

public object GroupByColumnReferenceIntrospection
    : TypeIntrospectionBase<GroupByColumnReference>() {

    // Unlike the sort column, no humanName is set here, and the field provides no resolve context.
    public val column: PropertyIntrospection<GroupByColumnReference, ColumnReferenceExpression> = addField(
        GroupByColumnReference::column,
        ColumnReferenceExpressionIntrospection,
        providesContext = false,
        properties = PropertiesBagMap(
            mapOf(
                Property.placeholder to "Select column",
                Property.emptySelectorText to "No columns found"
            )
        )
    )

    // The only field here with a humanName; its display name is "Total row".
    public val isTotals: PropertyIntrospection<GroupByColumnReference, Boolean> = addField(
        GroupByColumnReference::isTotals,
        BooleanTypeIntrospection,
        providesContext = false,
        properties = PropertiesBagMap(
            Property.humanName to "Total row"
        )
    )

    // False matches the constructor default of isTotals, so a default reference has no totals row.
    override val defaultValue: GroupByColumnReference = GroupByColumnReference(
        ColumnReferenceExpressionIntrospection.defaultValue,
        false
    )

    // This list must follow both field declarations, because object initializers run top to
    // bottom; the order is column, then isTotals.
    override val properties: List<PropertyIntrospection<GroupByColumnReference, *>> = listOf(
        column,
        isTotals
    )

    // The builder keeps the given value and returns it unchanged from build when nothing is
    // edited.
    override fun createBuilder(value: GroupByColumnReference): GroupByColumnReferenceBuilder =
        GroupByColumnReferenceBuilder(value)

}
