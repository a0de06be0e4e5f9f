/*
 * Describes SQLType to the introspection framework: each addField call registers one property with
 * its value type and editability, and the same four properties are listed again in properties.
 * defaultValue assembles an SQLType from the string and boolean defaults, and createBuilder wraps
 * an existing value for editing.
 */
package ai.garrovio.graph.types

import ai.garrovio.core.graph.introspection.base.ListTypeIntrospection
import ai.garrovio.core.graph.introspection.base.PropertyIntrospection
import ai.garrovio.core.graph.introspection.base.TypeIntrospectionBase
import ai.garrovio.core.graph.introspection.base.addField
import ai.garrovio.core.graph.introspection.type.base.BooleanTypeIntrospection
import ai.garrovio.core.graph.introspection.type.base.StringTypeIntrospection

object SQLTypeIntrospection : TypeIntrospectionBase<SQLType>() {
    /**
     * Marked editable = false like replacements and isUpToDate, while displayedSQL takes whatever
     * addField uses by default.
     */
    val internalSQL: PropertyIntrospection<SQLType, String> =
        addField(SQLType::internalSQL, StringTypeIntrospection, editable = false)
    val displayedSQL: PropertyIntrospection<SQLType, String> =
        addField(SQLType::displayedSQL, StringTypeIntrospection)
    /**
     * Each list element is described by NodeSQLReplacementsIntrospection, wrapped in
     * ListTypeIntrospection for the list itself.
     */
    val replacements: PropertyIntrospection<SQLType, List<NodeSQLReplacements>> =
        addField(SQLType::replacements, ListTypeIntrospection(NodeSQLReplacementsIntrospection), editable = false)
    val isUpToDate: PropertyIntrospection<SQLType, Boolean> =
        addField(SQLType::isUpToDate, BooleanTypeIntrospection, editable = false)

    /**
     * The string and boolean parts reuse those introspections' own defaults, so this value follows
     * any change to them, and replacements starts empty.
     */
    override val defaultValue: SQLType = SQLType(
        internalSQL = StringTypeIntrospection.defaultValue,
        displayedSQL = StringTypeIntrospection.defaultValue,
        replacements = emptyList(),
        isUpToDate = BooleanTypeIntrospection.defaultValue
    )

    /**
     * The four typed fields share one list of Any? values, and nothing here checks their value
     * types.
     */
    override val properties: List<PropertyIntrospection<SQLType, Any?>> = listOf(
        internalSQL,
        displayedSQL,
        replacements,
        isUpToDate
    )

    /**
     * The builder starts from the given value rather than from defaultValue.
     */
    override fun createBuilder(value: SQLType): SQLTypeBuilder {
        return SQLTypeBuilder(value)
    }
}
