/*
 * Declares DateTimeFromParts, which builds a DateTime from six Integer arguments, year through
 * second, and gives null when any part is impossible. buildFunctionExpression writes a call to it
 * as text.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateTimeFromPartsFunction : FunctionDeclaration(
    "DateTimeFromParts", PrimitiveType.DateTime,
    "Builds a datetime from [year], [month], [day], [hour], [minute] and [second]; impossible parts give null.",
    listOf(
        arg("year", "The year, e.g. 2024.", *INT),
        arg("month", "The month, 1 to 12.", *INT),
        arg("day", "The day of the month, 1 to 31.", *INT),
        arg("hour", "The hour, 0 to 23.", *INT),
        arg("minute", "The minute, 0 to 59.", *INT),
        arg("second", "The second, 0 to 59.", *INT),
    ),
    listOf(
        ex("Noon", "constant parts", "DateTimeFromParts(2024, 3, 15, 12, 0, 0)", "2024-03-15 12:00:00"),
    ),
) {
    /**
     * Writes the declaration's name followed by the six values in argument order inside
     * parentheses, with no range check. For example, noon on 2024-03-15 gives (2024, 3, 15, 12, 0,
     * 0) after the name.
     */
    fun buildFunctionExpression(year: Int, month: Int, day: Int, hour: Int, minute: Int, second: Int): String =
        "$name($year, $month, $day, $hour, $minute, $second)"
}
