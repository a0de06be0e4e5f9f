/*
 * Pairs a header row with a table of string rows. equals and hashCode compare the header by
 * content and the table deeply by cell, so two instances holding the same strings are equal and
 * hash alike.
 */
package ai.garrovio.graph.utils

data class EditableSourceParams(
    val header: Array<String>,
    val table: Array<Array<String>>,
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as EditableSourceParams

        if (!header.contentEquals(other.header)) return false
        if (!table.contentDeepEquals(other.table)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = header.contentHashCode()
        result = 31 * result + table.contentDeepHashCode()
        return result
    }
}
