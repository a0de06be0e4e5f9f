/*
 * Base of table views: subclasses supply the rows, the columns and a copy method, and this class
 * derives the counts, emptiness and lookup of a column by field name. A view with rows but no
 * columns still counts as empty.
 */
package ai.garrovio.core.table

import kotlinx.serialization.Serializable

/** A table: row metadata and columns of equal length. A view without columns is empty. */
@Serializable
abstract class CellView {
    abstract val rows: List<TableRowMeta>
    abstract val cols: List<TableColumn>

    val rowsCount: Int get() = rows.size
    val colsCount: Int get() = cols.size

    /**
     * Renamed on the JVM so this getter does not clash with the isEmpty() method below.
     */
    @get:JvmName("isEmptyView")
    val isEmpty: Boolean get() = cols.isEmpty()

    fun isEmpty(): Boolean = isEmpty

    /**
     * With duplicate field names the first matching column wins; no match gives null.
     */
    fun getColumnByName(name: String): TableColumn? = cols.firstOrNull { it.fieldInfo.name == name }

    /** A view of the same kind with the given rows and columns. */
    abstract fun newCellView(rows: List<TableRowMeta> = this.rows, cols: List<TableColumn> = this.cols): CellView
}
