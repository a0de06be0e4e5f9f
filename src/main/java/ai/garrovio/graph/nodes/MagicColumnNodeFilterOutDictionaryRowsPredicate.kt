/*
 * A row predicate that checks whether a row's input values match any key list already in the
 * calculated set. It drops the trailing filter columns first: a five-pair row with
 * filterColumnsCount 2 keeps three. The kept values are stringified lazily, only when a first key
 * is compared, and the row index is ignored.
 */
package ai.garrovio.graph.nodes

import ai.garrovio.graph.nodes.dictionary.compareInputValues
import ai.garrovio.types.graph.expression.FieldType

class MagicColumnNodeFilterOutDictionaryRowsPredicate(
    private val dictionaryPresent: Boolean,
    private val alreadyCalculatedInputValues: LinkedHashSet<List<String>>,
    private val filterColumnsCount: Int
) : (IndexedValue<List<Pair<FieldType, Any?>>>) -> Boolean {
    override fun invoke(
        value: IndexedValue<List<Pair<FieldType, Any?>>>
    ): Boolean {
        val rowValues: List<Pair<FieldType, Any?>> = value.value
        val isDictionaryPresent: Boolean = this.dictionaryPresent ||
                this.alreadyCalculatedInputValues.isNotEmpty()
        // Trailing filter columns are excluded from the compared input values
        val values: List<Pair<FieldType, Any?>> = if (filterColumnsCount > 0) {
            rowValues.dropLast(n = this.filterColumnsCount)
        } else rowValues
        val targetInputValues: Lazy<List<String>> = lazy(
            initializer = MagicColumnNodeFilterOutDictionaryRowsValues(values)
        )
        // The result is true only if compareInputValues accepts some stored key list. With an
        // empty set, any returns false and the lazy values are never built.
        return if (isDictionaryPresent) {
            this.alreadyCalculatedInputValues
                .any { dictionaryKeys ->
                    compareInputValues(
                        dictionaryKeys,
                        targetInputValues.value
                    )
                }
        } else false
    }
}
