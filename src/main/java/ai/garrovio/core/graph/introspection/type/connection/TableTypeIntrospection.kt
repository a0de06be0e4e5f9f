/*
 * Introspects TableType values as a primitive enum, defaulting to TableType.default; every
 * TableType constant passes the inherited enum check.
 */
package ai.garrovio.core.graph.introspection.type.connection

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import ai.garrovio.core.graph.introspection.type.base.PrimitiveTypeIntrospection

data object TableTypeIntrospection : PrimitiveTypeIntrospection<TableType> {
    override val defaultValue: TableType = TableType.default
}
