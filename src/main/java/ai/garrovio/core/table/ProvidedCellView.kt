/*
 * Serializable view, tagged provided in serial output, whose newCellView copies it with the given
 * rows and columns and leaves the original unchanged.
 */
package ai.garrovio.core.table

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The cells a node provides to the nodes that read it. */
@Serializable
@SerialName("provided")
data class ProvidedCellView(override val rows: List<TableRowMeta>, override val cols: List<TableColumn>) : CellView() {
    override fun newCellView(rows: List<TableRowMeta>, cols: List<TableColumn>) = copy(rows = rows, cols = cols)
}
