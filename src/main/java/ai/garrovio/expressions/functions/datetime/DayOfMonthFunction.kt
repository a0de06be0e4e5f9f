/*
 * Declares DayOfMonth, which returns the day within the month as an Integer from 1 to 31. For
 * 2024-03-15 the result is 15.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DayOfMonthFunction : FunctionDeclaration(
    "DayOfMonth", PrimitiveType.Integer,
    "Returns the day of the month of [date], from 1 to 31.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Day", "day is 2024-03-15", "DayOfMonth(day)", "15"),
    ),
)
