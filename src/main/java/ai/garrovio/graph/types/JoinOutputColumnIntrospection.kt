/*
 * Describes JoinOutputColumn to the introspection framework. It registers two field descriptors
 * through addField, builds a default value from the field types' own defaults, and hands out a
 * JoinOutputColumnBuilder for editing a given value.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpression
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object JoinOutputColumnIntrospection : TypeIntrospectionBase<JoinOutputColumn>() {
    val inputColumn = addField(
        JoinOutputColumn::inputColumn,
        ColumnReferenceExpressionIntrospection
    )

    val outputColumn = addField(
        JoinOutputColumn::outputColumn,
        StringTypeIntrospection,
        false
    )

    /**
     * Each part of the default comes from the matching field type's introspection, so this default
     * follows any change to those defaults.
     */
    override val defaultValue = JoinOutputColumn(
        inputColumn = ColumnReferenceExpressionIntrospection.defaultValue,
        outputColumn = StringTypeIntrospection.defaultValue
    )

    override fun createBuilder(value: JoinOutputColumn) = JoinOutputColumnBuilder(value)

    /**
     * Lists the same two descriptors that addField returned above, with inputColumn first.
     */
    override val properties = listOf(
        inputColumn,
        outputColumn
    )
}
