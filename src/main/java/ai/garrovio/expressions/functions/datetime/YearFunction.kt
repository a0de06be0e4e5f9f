/*
 * Declares Year, which returns the calendar year of a date or datetime as an Integer. 2024-03-15
 * gives 2024.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object YearFunction : FunctionDeclaration(
    "Year", PrimitiveType.Integer,
    "Returns the year of [date].",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Year", "day is 2024-03-15", "Year(day)", "2024"),
    ),
)
