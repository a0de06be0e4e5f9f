/*
 * Supplies the primitive type introspection for TableInfo, with TableInfo.empty as its default
 * value.
 */
package ai.garrovio.graph.enums.introspection

import ai.garrovio.core.graph.introspection.field.TableInfo
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object TableInfoIntrospection : PrimitiveTypeIntrospection<TableInfo> {

    override val defaultValue: TableInfo = TableInfo.empty
}
