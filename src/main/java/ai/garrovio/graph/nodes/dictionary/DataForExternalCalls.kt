/*
 * Bundles the rows selected for an external call with the total row count, the fields used and a
 * flag for empty input.
 */
package ai.garrovio.graph.nodes.dictionary

import ai.garrovio.types.graph.field.CompiledField

/**
 * Data structure for external calls containing selected data and statistics
 */
data class DataForExternalCalls(
    val selectedData: List<ProcessingRow>,
    val allRowsCount: Int,
    val usedFields: List<CompiledField>,
    val emptyInputPresent: Boolean,
) {
    fun firstRowIndex(default: Int = 0): Int =
        selectedData.firstOrNull()?.index ?: default

    companion object {
        /**
         * Holds one row at index 0 with no values, with a total count of one.
         */
        val allAtOnce = DataForExternalCalls(listOf(ProcessingRow(0, emptyList())), 1, emptyList(), false)
    }
}
