/*
 * Declares DayOfWeek, which returns an Integer with Monday as 1 and Sunday as 7. 2024-03-15 is a
 * Friday, the fifth day, so the result is 5.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DayOfWeekFunction : FunctionDeclaration(
    "DayOfWeek", PrimitiveType.Integer,
    "Returns the day of the week of [date], from 1 for Monday to 7 for Sunday.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Friday", "day is 2024-03-15", "DayOfWeek(day)", "5"),
    ),
)
