/*
 * Declares TimeFromParts, which builds a Time from hour, minute and second Integer arguments and
 * gives null for impossible parts. buildFunctionExpression writes a call to it as text.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object TimeFromPartsFunction : FunctionDeclaration(
    "TimeFromParts", PrimitiveType.Time,
    "Builds a time of day from [hour], [minute] and [second]; impossible parts give null.",
    listOf(
        arg("hour", "The hour, 0 to 23.", *INT),
        arg("minute", "The minute, 0 to 59.", *INT),
        arg("second", "The second, 0 to 59.", *INT),
    ),
    listOf(
        ex("Half past eight", "constant parts", "TimeFromParts(8, 30, 0)", "08:30:00"),
    ),
) {
    /**
     * Writes the declaration's name followed by the three values in parentheses, with no range
     * check. For example, 8, 30, 0 gives (8, 30, 0) after the name.
     */
    fun buildFunctionExpression(hour: Int, minute: Int, second: Int): String = "$name($hour, $minute, $second)"
}
