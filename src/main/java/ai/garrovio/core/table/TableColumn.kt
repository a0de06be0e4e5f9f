/*
 * Base of typed columns; withFieldInfo lets callers swap a column's field description while
 * keeping its values.
 */
package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import kotlinx.serialization.Serializable

/** One column of a table view: its field and one value per row. */
@Serializable
abstract class TableColumn {
    abstract val fieldInfo: FieldInfo
    abstract val values: List<Any?>

    abstract fun withFieldInfo(fieldInfo: FieldInfo): TableColumn
}
