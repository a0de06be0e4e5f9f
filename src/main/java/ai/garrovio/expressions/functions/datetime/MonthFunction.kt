/*
 * Declares Month, which returns the month of a date or datetime as an Integer from 1 for January
 * to 12. 2024-03-15 gives 3.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object MonthFunction : FunctionDeclaration(
    "Month", PrimitiveType.Integer,
    "Returns the month of [date], from 1 to 12.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Month", "day is 2024-03-15", "Month(day)", "3"),
    ),
)
