/*
 * Declares DateTrunc, which takes the unit first. Its infer returns the type of argument index 1,
 * the date, so a DateTime stays a DateTime. "month" on 2024-03-15 10:20:30 resets the day and
 * time, giving 2024-03-01 00:00:00, and "week" goes back to Monday.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object DateTruncFunction : FunctionDeclaration(
    "DateTrunc", AnyType,
    "Truncates [date] to the start of the given unit, returning a value of the same type; weeks start on Monday.",
    listOf(
        arg("unit", "The unit of time. One of \"year\", \"quarter\", \"month\", \"week\", \"day\", \"hour\", \"minute\", \"second\".", *TEXT),
        arg("date", "A date or datetime.", *DATES),
    ),
    listOf(
        ex("Start of month", "ts is 2024-03-15 10:20:30", "DateTrunc(\"month\", ts)", "2024-03-01 00:00:00"),
    ),
    infer = { it[1] },
)
