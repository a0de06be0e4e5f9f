/*
 * Declares DateFromParts, which builds a Date from three Integer arguments and gives null for
 * impossible combinations. buildFunctionExpression writes a call to it as text.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateFromPartsFunction : FunctionDeclaration(
    "DateFromParts", PrimitiveType.Date,
    "Builds a date from [year], [month] and [day]; an impossible date gives null.",
    listOf(
        arg("year", "The year, e.g. 2024.", *INT),
        arg("month", "The month, 1 to 12.", *INT),
        arg("day", "The day of the month, 1 to 31.", *INT),
    ),
    listOf(
        ex("New year", "constant parts", "DateFromParts(2024, 1, 1)", "2024-01-01"),
    ),
) {
    /**
     * Writes the declaration's name followed by the three values in parentheses, separated by
     * commas and with no range check. For example, 2024, 1, 1 gives the name followed by (2024, 1,
     * 1).
     */
    fun buildFunctionExpression(year: Int, month: Int, day: Int): String = "$name($year, $month, $day)"
}
