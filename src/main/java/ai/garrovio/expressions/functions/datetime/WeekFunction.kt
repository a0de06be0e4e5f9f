/*
 * Declares Week, which returns the ISO week number from 1 to 53 as an Integer, with weeks starting
 * on Monday. 2024-03-15 falls in week 11.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object WeekFunction : FunctionDeclaration(
    "Week", PrimitiveType.Integer,
    "Returns the ISO week number of [date], from 1 to 53; weeks start on Monday.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Week", "day is 2024-03-15", "Week(day)", "11"),
    ),
)
