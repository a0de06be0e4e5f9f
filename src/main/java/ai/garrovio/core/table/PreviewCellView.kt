/*
 * Unlike ProvidedCellView this view is not serializable; newCellView returns a copy and leaves
 * this one unchanged.
 */
package ai.garrovio.core.table

/** Cells computed on site to preview a node before it runs; never stored. */
data class PreviewCellView(override val rows: List<TableRowMeta>, override val cols: List<TableColumn>) : CellView() {
    override fun newCellView(rows: List<TableRowMeta>, cols: List<TableColumn>) = copy(rows = rows, cols = cols)
}
