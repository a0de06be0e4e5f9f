/*
 * Declares Time, which returns the time-of-day part of a datetime as a Time, dropping the date.
 * 2024-03-15 10:20:30 gives 10:20:30.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object TimeFunction : FunctionDeclaration(
    "Time", PrimitiveType.Time,
    "Returns the time part of a datetime [value].",
    listOf(arg("value", "A datetime or time.", *TIMES)),
    listOf(
        ex("Time of a timestamp", "ts is 2024-03-15 10:20:30", "Time(ts)", "10:20:30"),
    ),
)
