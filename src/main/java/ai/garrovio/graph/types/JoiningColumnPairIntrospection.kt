/*
 * Describes JoiningColumnPair for the introspection framework: two column-reference fields, a
 * default value and a builder factory. Each field reuses ColumnReferenceExpressionIntrospection
 * for its value and attaches the same selector texts. The default pair takes that introspection's
 * default for both sides, so a fresh pair starts with two identical column references.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object JoiningColumnPairIntrospection : TypeIntrospectionBase<JoiningColumnPair>() {

    /**
     * Field for the main node's column; its property bag supplies the text shown before a column
     * is chosen and the text shown when no columns are available.
     */
    val mainNodeColumnReference: PropertyIntrospection<JoiningColumnPair, ColumnReferenceExpression> = addField(
        JoiningColumnPair::mainNodeColumnReference,
        ColumnReferenceExpressionIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.placeholder to "Select column",
                Property.emptySelectorText to "No columns found"
            )
        )
    )

    /**
     * Field for this side's column, carrying the same selector texts as the main node field.
     */
    val myColumnReference: PropertyIntrospection<JoiningColumnPair, ColumnReferenceExpression> = addField(
        JoiningColumnPair::myColumnReference,
        ColumnReferenceExpressionIntrospection,
        properties = PropertiesBagMap(
            mapOf(
                Property.placeholder to "Select column",
                Property.emptySelectorText to "No columns found"
            )
        )
    )

    override val defaultValue: JoiningColumnPair = JoiningColumnPair(
        mainNodeColumnReference = ColumnReferenceExpressionIntrospection.defaultValue,
        myColumnReference = ColumnReferenceExpressionIntrospection.defaultValue
    )

    /**
     * Lists the two fields, main node column first.
     */
    override val properties: List<PropertyIntrospection<JoiningColumnPair, Any>> = listOf(
        mainNodeColumnReference,
        myColumnReference
    )

    /**
     * Wraps the given pair so its fields can be edited and rebuilt.
     */
    override fun createBuilder(value: JoiningColumnPair): JoiningColumnPairBuilder = JoiningColumnPairBuilder(value)
}
