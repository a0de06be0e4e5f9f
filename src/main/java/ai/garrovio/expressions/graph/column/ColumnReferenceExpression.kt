/*
 * Holds a column reference as typed and converts it to and from the bare name: columnName trims,
 * strips one pair of enclosing backticks and undoes doubled backticks, while fromColumnName
 * doubles them and adds backticks, so my`col is written `my``col` and reads back as my`col.
 */
package ai.garrovio.expressions.graph.column

import kotlinx.serialization.Serializable

/**
 * A column reference as typed by the user: a bare name, or a name between backticks when it is
 * not a plain identifier (`my column`).
 */
@Serializable
data class ColumnReferenceExpression(val expression: String = "") {
    /** The plain column name: the text without its backticks. */
    val columnName: String
        get() = expression.trim().let { if (it.length >= 2 && it.startsWith('`') && it.endsWith('`')) it.substring(1, it.length - 1).replace("``", "`") else it }

    fun isEmpty(): Boolean = expression.isBlank()

    override fun toString(): String = expression

    companion object {
        private val plainName = Regex("[A-Za-z_][A-Za-z0-9_]*")
        /**
         * Checked in lower case, so a column named Null is quoted rather than read as the null
         * literal.
         */
        private val keywords = setOf("and", "or", "not", "true", "false", "null")

        /** The reference to [columnName], quoted with backticks unless it is a plain identifier. */
        fun fromColumnName(columnName: String): ColumnReferenceExpression =
            ColumnReferenceExpression(
                if (columnName.isEmpty() || plainName.matches(columnName) && columnName.lowercase() !in keywords) columnName
                else "`" + columnName.replace("`", "``") + "`"
            )
    }
}
