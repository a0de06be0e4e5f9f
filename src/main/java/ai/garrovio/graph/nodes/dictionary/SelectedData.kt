/*
 * Picks which rows of tabular data a dictionary step should process, based on the update mode.
 * filterOutDictionaryRows returns every row for AllAtOnce and the single indexed row for
 * SelectedRow, and hands the two empty-row modes to emptyRows. emptyRows collects the input values
 * of entries that already have an output, then keeps the rows that fieldAlreadyCalculated does not
 * report as matched or skipped. Each result is a ProcessingRow holding the row's original index
 * and its raw values without field types.
 */
package ai.garrovio.graph.nodes.dictionary

import ai.garrovio.expressions.primitive.asStringWithFieldType
import ai.garrovio.graph.flow.DictionaryEntry
import ai.garrovio.types.api.external.AllAtOnce
import ai.garrovio.types.api.external.AllEmptyRows
import ai.garrovio.types.api.external.NextEmptyRow
import ai.garrovio.types.api.external.SelectedRow
import ai.garrovio.types.api.external.UpdateMode
import ai.garrovio.types.graph.expression.FieldType
import kotlin.math.max

inline fun filterOutDictionaryRows(
    allData: List<List<Pair<FieldType, Any?>>>,
    dictionaryEntries: Array<DictionaryEntry>,
    updateMode: UpdateMode,
    lastRowUpdated: Int,
    filterColumnsCount: Int = 0,
    noinline skipRow: (List<Pair<FieldType, Any?>>) -> Boolean = { false },
): List<ProcessingRow> {

    // Only used as the initial capacity of the set built in emptyRows, with a floor of 16.
    val minCapacity = max(allData.size, 16)

    return when {
        updateMode is AllAtOnce -> allData.mapIndexed { index, values ->
            // Push the un-casted values
            ProcessingRow(index, values.map { it.second })
        }

        updateMode is SelectedRow -> {
            val index = updateMode.index
            // Throws if the index is outside allData.
            val rowValues = allData[index].map { it.second }
            listOf(ProcessingRow(index, rowValues))
        }

        updateMode is AllEmptyRows || updateMode is NextEmptyRow -> emptyRows(
            dictionaryEntries,
            minCapacity,
            updateMode,
            allData,
            lastRowUpdated,
            filterColumnsCount,
            skipRow
        )

        else -> error("UpdateMode $updateMode not supported.")
    }
}

inline fun emptyRows(
    dictionaryEntries: Array<DictionaryEntry>,
    minCapacity: Int,
    updateMode: UpdateMode,
    allData: List<List<Pair<FieldType, Any?>>>,
    lastRowUpdated: Int,
    filterColumnsCount: Int,
    noinline skipRow: (List<Pair<FieldType, Any?>>) -> Boolean,
): List<ProcessingRow> {
    // Only entries whose output is non-empty count as calculated. Converting the arrays to lists
    // makes set membership compare contents.
    val alreadyCalculatedInputValues =
        dictionaryEntries.asSequence()
            .filterNot { it.outputValue.isEmpty() }
            .mapTo(LinkedHashSet(minCapacity)) { it.inputValues.asList() }

    val dictionaryPresent = alreadyCalculatedInputValues.isNotEmpty()

    return when (updateMode) {
        is NextEmptyRow -> {
            // Drop the rows until lastRowUpdated
            val dataSequence = allData.asSequence()
            // Rows before lastRowUpdated are skipped. Zero or a negative value starts the search
            // at row 0.
            val dataToFilter =
                if (lastRowUpdated > 0) dataSequence.drop(lastRowUpdated)
                else dataSequence

            val nextEmptyRow = dataToFilter.withIndex().firstOrNull { rowValues ->
                !fieldAlreadyCalculated(
                    dictionaryPresent,
                    alreadyCalculatedInputValues,
                    rowValues.value,
                    filterColumnsCount,
                    skipRow
                )
            } ?: error("Dictionary is already filled in external calls")
            // Push the un-casted values
            val indexOfTheRowUpdated = max(0, lastRowUpdated) + nextEmptyRow.index
            listOf(ProcessingRow(indexOfTheRowUpdated, nextEmptyRow.value.map { it.second }))
        }

        is AllEmptyRows -> {
            // Scans the whole list and ignores lastRowUpdated. The sequence is lazy, so the filter
            // and map steps run row by row. Each kept row's stringified inputs are added to the
            // set before the next row is tested, and the flag is re-evaluated per row, so later
            // rows are also compared against rows kept earlier.
            val nextEmptyRows =
                allData.asSequence().withIndex()
                    .filterNot { rowValues ->
                        fieldAlreadyCalculated(
                            dictionaryPresent || alreadyCalculatedInputValues.isNotEmpty(),
                            alreadyCalculatedInputValues,
                            rowValues.value,
                            filterColumnsCount,
                            skipRow
                        )
                    }.map { (index, rowValues) ->
                        // Push the un-casted values
                        val values = rowValues.map { it.second }
                        // Add the values to the processing ones
                        alreadyCalculatedInputValues.add(
                            rowValues.map {
                                asStringWithFieldType(it.second, it.first)
                            }
                        )
                        ProcessingRow(index, values)
                    }
                    .toList()

            // require raises IllegalArgumentException here, whereas the NextEmptyRow branch raises
            // IllegalStateException through error.
            if (nextEmptyRows.isEmpty()) {
                require(false) {
                    "Dictionary is already filled in external calls"
                }
            }

            nextEmptyRows
        }

        else -> error("Should never happen")
    }
}

inline fun fieldAlreadyCalculated(
    dictionaryPresent: Boolean,
    nonEmptyEntries: LinkedHashSet<List<String>>,
    rowValues: List<Pair<FieldType, Any?>>,
    filterColumnsCount: Int,
    noinline skipRow: (List<Pair<FieldType, Any?>>) -> Boolean
): Boolean {
    // The last filterColumnsCount columns are left out of the comparison, but skipRow still
    // receives the full row.
    val values = if (filterColumnsCount > 0) rowValues.dropLast(filterColumnsCount) else rowValues
    // Lazy, so values are only stringified when there is a non-empty entry set to compare against.
    val targetInputValues by lazy {
        values.map {
            asStringWithFieldType(it.second, it.first)
        }
    }
    val entriesContains =
        dictionaryPresent && nonEmptyEntries.any { compareInputValues(it, targetInputValues) }
    // skipRow runs only when no entry matched, because the || short-circuits.
    return entriesContains || skipRow(rowValues)
}
