/*
 * Singleton descriptor for ColumnName: it registers the single name field as a string, supplies a
 * default instance, and creates ColumnNameBuilder instances, which the value type and builder both
 * point back to.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object ColumnNameIntrospection : TypeIntrospectionBase<ColumnName>() {

    val name = addField(ColumnName::name, StringTypeIntrospection, false)

    /**
     * The default name comes from the string type's own default value rather than being set here.
     */
    override val defaultValue: ColumnName = ColumnName(StringTypeIntrospection.defaultValue)

    override val properties: List<PropertyIntrospection<ColumnName, *>> = listOf(name)

    override fun createBuilder(value: ColumnName): ColumnNameBuilder =
        ColumnNameBuilder(value)
}
