/*
 * Declares Quarter, which returns an Integer from 1 to 4, with months 1 to 3 forming quarter 1.
 * August is month 8 and falls in months 7 to 9, so 2024-08-15 gives 3.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object QuarterFunction : FunctionDeclaration(
    "Quarter", PrimitiveType.Integer,
    "Returns the quarter of the year of [date], from 1 to 4.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Quarter", "day is 2024-08-15", "Quarter(day)", "3"),
    ),
)
