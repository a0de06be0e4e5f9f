/*
 * Registers UnitedColumn's three properties with the introspection framework, each paired with the
 * introspection for its value type. It also supplies a default instance and creates builders for
 * editing values.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object UnitedColumnIntrospection : TypeIntrospectionBase<UnitedColumn>() {

    val outputColumn: PropertyIntrospection<UnitedColumn, String> = addField(
        UnitedColumn::outputColumn,
        StringTypeIntrospection,
    )

    /**
     * The list introspection wraps NodeColumnIntrospection, so each element is described by the
     * node column's own metadata.
     */
    val inputColumns: PropertyIntrospection<UnitedColumn, List<NodeColumn>> = addField(
        UnitedColumn::inputColumns,
        ListTypeIntrospection(
            NodeColumnIntrospection,
        ),
    )

    val isChecked: PropertyIntrospection<UnitedColumn, Boolean> = addField(
        UnitedColumn::isChecked,
        BooleanTypeIntrospection,
    )

    /**
     * The string and list defaults come from their type introspections, and isChecked is true,
     * which matches the constructor default.
     */
    override val defaultValue: UnitedColumn = UnitedColumn(
        outputColumn = StringTypeIntrospection.defaultValue,
        inputColumns = ListTypeIntrospection(NodeColumnIntrospection).defaultValue,
        isChecked = true,
    )

    /**
     * Lists the same three fields in declaration order.
     */
    override val properties: List<PropertyIntrospection<UnitedColumn, Any?>> = listOf(
        outputColumn,
        inputColumns,
        isChecked,
    )

    /**
     * The builder keeps the given value as its base and returns it unchanged from build() when no
     * property was edited.
     */
    override fun createBuilder(value: UnitedColumn): UnitedColumnBuilder =
        UnitedColumnBuilder(value)
}
