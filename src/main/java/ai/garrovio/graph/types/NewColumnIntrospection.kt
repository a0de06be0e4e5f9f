/*
 * Describes NewColumn to the introspection framework. Each addField call registers one property
 * with the introspection for its value type and optional display hints. The properties list then
 * gathers the four registered fields. defaultValue gives a starting instance, and createBuilder
 * wraps an existing value in a NewColumnBuilder for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.property.PropertiesBagMap
import ai.garrovio.core.graph.introspection.property.Property
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.IntTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection
import ai.garrovio.expressions.graph.column.ColumnReferenceExpressionIntrospection

object NewColumnIntrospection : TypeIntrospectionBase<NewColumn>() {

    public val newFieldName = addField(NewColumn::newFieldName, StringTypeIntrospection, false,
        properties = PropertiesBagMap(Property.placeholder to "(optional)"))

    /**
     * Unlike the other three fields, this call omits the third argument, so it takes addField's
     * default. The hint text is for the case where no column can be selected.
     */
    public val replacedField = addField(NewColumn::replacedField, ColumnReferenceExpressionIntrospection,
        properties = PropertiesBagMap(Property.emptySelectorText to "No columns found"))

    public val overwrite = addField(NewColumn::overwrite, BooleanTypeIntrospection, false,
        properties = PropertiesBagMap(Property.humanName to "Overwrite"))

    public val position = addField(NewColumn::position, IntTypeIntrospection, false)

    /**
     * Three fields reuse the default value of their own type introspection, but position is fixed
     * at -1.
     */
    override val defaultValue: NewColumn = NewColumn(
        newFieldName = StringTypeIntrospection.defaultValue,
        replacedField = ColumnReferenceExpressionIntrospection.defaultValue,
        overwrite = BooleanTypeIntrospection.defaultValue,
        position = -1
    )

    /**
     * Holds the four fields registered above, in declaration order. A field added with addField
     * but left out here would not appear in this list.
     */
    override val properties = listOf(newFieldName, replacedField, overwrite, position)

    override fun createBuilder(value: NewColumn): NewColumnBuilder = NewColumnBuilder(value)
}
