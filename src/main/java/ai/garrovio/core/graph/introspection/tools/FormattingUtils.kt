/*
 * Recognizes the null literal that users type. isGarrovioNull is true for a null reference, "null"
 * or " NULL ", and false for "nullable" or "none".
 */
package ai.garrovio.core.graph.introspection.tools

/** Text conventions of primitive values typed by users. */
object FormattingUtils {
    /** The null literal of a typed value: `null` in any letter case, surrounding blanks ignored. */
    private const val GARROVIO_NULL = "null"

    fun isGarrovioNull(value: String?): Boolean = value == null || value.trim().equals(GARROVIO_NULL, ignoreCase = true)
}
