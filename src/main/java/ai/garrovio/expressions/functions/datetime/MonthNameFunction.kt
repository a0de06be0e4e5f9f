/*
 * Declares MonthName, which returns the English month name of a date or datetime as a String.
 * 2024-03-15 gives "March".
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object MonthNameFunction : FunctionDeclaration(
    "MonthName", PrimitiveType.String,
    "Returns the English name of the month of [date].",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Month name", "day is 2024-03-15", "MonthName(day)", "\"March\""),
    ),
)
