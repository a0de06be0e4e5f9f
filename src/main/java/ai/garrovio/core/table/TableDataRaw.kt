package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import kotlinx.serialization.Serializable

/** Table data as text: the fields and, for each row, one text per field. */
@Serializable
data class TableDataRaw(val fields: List<FieldInfo>, val rows: List<List<String?>>) {
    /** Parses every column into its typed form; row ids are the row positions. */
    fun toTableData(): TableData = TableData(
        ProvidedCellView(
            rows = rows.indices.map { TableRowMeta(it) },
            cols = fields.mapIndexed { i, field ->
                TableColumnBuilder(field, rows = rows.size).appendRows(rows.map { it.getOrNull(i) }).build()
            },
        )
    )
}
