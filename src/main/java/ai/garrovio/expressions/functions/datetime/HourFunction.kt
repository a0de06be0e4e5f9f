/*
 * Declares Hour, which returns the hour of a time or datetime as an Integer from 0 to 23.
 * 2024-03-15 10:20:30 gives 10.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object HourFunction : FunctionDeclaration(
    "Hour", PrimitiveType.Integer,
    "Returns the hour of [time], from 0 to 23.",
    listOf(arg("time", "A time or datetime.", *TIMES)),
    listOf(
        ex("Hour", "ts is 2024-03-15 10:20:30", "Hour(ts)", "10"),
    ),
)
