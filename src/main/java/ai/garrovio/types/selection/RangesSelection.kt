package ai.garrovio.types.selection

import kotlinx.serialization.Serializable

/** Cells selected in a table, as a union of rectangular ranges. */
@Serializable
data class RangesSelection(val values: List<CellsRange>)
