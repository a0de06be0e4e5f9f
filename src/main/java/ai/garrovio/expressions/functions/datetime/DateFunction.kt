/*
 * Declares Date, which returns the date part of a date or datetime value as a Date, so 2024-03-15
 * 10:20:30 gives 2024-03-15.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateFunction : FunctionDeclaration(
    "Date", PrimitiveType.Date,
    "Returns the date part of a datetime [value].",
    listOf(arg("value", "A datetime or date.", *DATES)),
    listOf(
        ex("Date of a timestamp", "ts is 2024-03-15 10:20:30", "Date(ts)", "2024-03-15"),
    ),
)
