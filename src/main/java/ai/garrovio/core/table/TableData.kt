/*
 * Wraps the view a node provides; column lookups go straight to that view.
 */
package ai.garrovio.core.table

import kotlinx.serialization.Serializable

@Serializable
data class TableData(val providedCells: CellView) {
    fun getColumnByName(name: String): TableColumn? = providedCells.getColumnByName(name)
}
