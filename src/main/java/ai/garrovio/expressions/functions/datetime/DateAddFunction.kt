/*
 * Declares DateAdd, which takes the unit first and the date third, so infer returns the type of
 * argument index 2. Month steps clamp to the end of the month: 2024-01-31 plus one month has no
 * February 31, and 2024 is a leap year, so the result is 2024-02-29. A count of -2 hours moves
 * 10:00:00 back to 08:00:00.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.PrimitiveType

object DateAddFunction : FunctionDeclaration(
    "DateAdd", AnyType,
    "Adds [count] units of time to [date] and returns a value of the same type. A negative count goes back in time; adding months keeps the day when it exists, else takes the last day of the month.",
    listOf(
        arg("unit", "The unit of time. One of \"year\", \"quarter\", \"month\", \"week\", \"day\", \"hour\", \"minute\", \"second\".", *TEXT),
        arg("count", "How many units to add.", *INT),
        arg("date", "A date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
    ),
    listOf(
        ex("Next month", "due is 2024-01-31", "DateAdd(\"month\", 1, due)", "2024-02-29"),
        ex("Two hours back", "ts is 2024-03-15 10:00:00", "DateAdd(\"hour\", -2, ts)", "2024-03-15 08:00:00"),
    ),
    infer = { it[2] },
)
