/*
 * Declares Minute, which returns the minute of a time or datetime as an Integer from 0 to 59.
 * 2024-03-15 10:20:30 gives 20.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object MinuteFunction : FunctionDeclaration(
    "Minute", PrimitiveType.Integer,
    "Returns the minute of [time], from 0 to 59.",
    listOf(arg("time", "A time or datetime.", *TIMES)),
    listOf(
        ex("Minute", "ts is 2024-03-15 10:20:30", "Minute(ts)", "20"),
    ),
)
