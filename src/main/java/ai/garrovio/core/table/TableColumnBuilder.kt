/*
 * Collects cell texts through appendRows, then build turns them into an Int, Float, Boolean or
 * String column according to the field's primitive type. Any other field type gives a string
 * column.
 */
package ai.garrovio.core.table

import ai.garrovio.core.graph.introspection.field.FieldInfo
import ai.garrovio.core.graph.introspection.tools.FormattingUtils
import ai.garrovio.types.graph.expression.PrimitiveType

/**
 * Builds a column of [field]'s type from cell texts, with at least [rows] values (missing ones
 * null). In a non-string column blank and null-literal texts are null, and so is text that does
 * not parse, unless the cells are [createdNow] (typed in by the user): then the column is kept as
 * text rather than losing them.
 */
class TableColumnBuilder(
    private val field: FieldInfo,
    private val createdNow: Boolean = false,
    private val rows: Int = 0,
) {
    private val texts = ArrayList<String?>(rows)

    fun appendRows(rows: List<String?>): TableColumnBuilder = apply { texts.addAll(rows) }

    fun build(): TableColumn {
        // Pads only: with rows = 3 and two texts one null is added, while more texts than rows are
        // all kept.
        val cells = texts + List(maxOf(0, rows - texts.size)) { null }
        val column = when (field.type) {
            PrimitiveType.Integer -> typed(cells, String::toLongOrNull)?.let { IntTableColumn(field, it) }
            PrimitiveType.Float -> typed(cells, String::toDoubleOrNull)?.let { FloatTableColumn(field, it) }
            // Lowercasing first lets TRUE or False parse; strict parsing turns any other text,
            // such as yes, into null.
            PrimitiveType.Boolean -> typed(cells) { it.lowercase().toBooleanStrictOrNull() }?.let { BooleanTableColumn(field, it) }
            else -> null
        }
        return column ?: StringTableColumn(field, cells)
    }

    /** Null when a cell created now does not parse. */
    private fun <T> typed(cells: List<String?>, parse: (String) -> T?): List<T?>? = cells.map { text ->
        val cell = text?.trim()?.takeUnless { it.isEmpty() || FormattingUtils.isGarrovioNull(it) }
        val value = cell?.let(parse)
        // Example: with createdNow, Integer cells "1" and "x" make typed return null, so build
        // gives a string column keeping "x"; without it the column is Int [1, null].
        if (value == null && cell != null && createdNow) return null
        value
    }
}
