/*
 * Contract for computing a cell view from optional input table data, possibly returning null.
 */
package ai.garrovio.graph.nodes.base

import ai.garrovio.core.table.CellView
import ai.garrovio.core.table.TableData

interface OnSiteCalculationNode {
    fun applyOnSiteCalculation(input: TableData?, cellView: CellView, preview: Boolean): CellView?
}
