package ai.garrovio.types.selection

import kotlinx.serialization.Serializable

/** Rectangle of cells, bounds included; a null bottom row or right column reaches the end of the table. */
@Serializable
data class CellsRange(val topRow: Int, val leftColumn: Int, val bottomRow: Int? = null, val rightColumn: Int? = null)
