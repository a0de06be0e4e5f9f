/*
 * Declares DateTime, which joins a date and a time into a DateTime. The time argument defaults to
 * the expression TimeFromParts(0, 0, 0), so a one-argument call lands at midnight. 2024-03-15 with
 * 08:30:00 gives 2024-03-15 08:30:00.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateTimeFunction : FunctionDeclaration(
    "DateTime", PrimitiveType.DateTime,
    "Combines [date] and [time] into a datetime; without a time, the datetime is at midnight.",
    listOf(
        arg("date", "The date part.", *DATE),
        arg("time", "The time part.", *TIME, default = "TimeFromParts(0, 0, 0)"),
    ),
    listOf(
        ex("Date and time", "day is 2024-03-15 and start is 08:30:00", "DateTime(day, start)", "2024-03-15 08:30:00"),
    ),
)
