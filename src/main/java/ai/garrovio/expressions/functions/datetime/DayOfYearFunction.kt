/*
 * Declares DayOfYear, which returns an Integer from 1 to 366. For 2024-03-15 it counts 31 days of
 * January, 29 of leap-year February and 15 of March, giving 75.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DayOfYearFunction : FunctionDeclaration(
    "DayOfYear", PrimitiveType.Integer,
    "Returns the day of the year of [date], from 1 to 366.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Day of year", "day is 2024-03-15", "DayOfYear(day)", "75"),
    ),
)
