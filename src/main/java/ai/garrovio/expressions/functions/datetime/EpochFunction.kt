/*
 * Declares Epoch, which returns the seconds since 1970-01-01 00:00:00 UTC as an Integer, counting
 * a date from its midnight. 2024-01-01 00:00:00 gives 1704067200.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object EpochFunction : FunctionDeclaration(
    "Epoch", PrimitiveType.Integer,
    "Returns the number of seconds from 1970-01-01 00:00:00 UTC to [date]; a date counts from its midnight.",
    listOf(arg("date", "A date or datetime.", *DATES)),
    listOf(
        ex("Timestamp", "ts is 2024-01-01 00:00:00", "Epoch(ts)", "1704067200"),
    ),
)
