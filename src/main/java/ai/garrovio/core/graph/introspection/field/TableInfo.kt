/*
 * Names a database table or view with its table type. empty stands for no table.
 */
package ai.garrovio.core.graph.introspection.field

import ai.garrovio.core.graph.introspection.kind.enums.TableType
import kotlinx.serialization.Serializable

/** A database table or view by name; [empty] is no table. */
@Serializable
data class TableInfo(val name: String, val type: TableType = TableType.default) {
    companion object {
        /**
         * Data class equality compares both name and type, so a nameless table of another type is
         * not equal to empty.
         */
        val empty = TableInfo("")
    }
}
