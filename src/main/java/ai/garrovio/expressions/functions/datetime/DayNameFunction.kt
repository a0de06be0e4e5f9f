/*
 * Declares DayName, which returns the English weekday name of a date or datetime as a String.
 * 2024-03-15 is a Friday, so the result is "Friday".
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DayNameFunction : FunctionDeclaration(
    "DayName", PrimitiveType.String,
    "Returns the English name of the weekday of [date].",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Weekday name", "day is 2024-03-15", "DayName(day)", "\"Friday\""),
    ),
)
