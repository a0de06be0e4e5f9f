/*
 * Declares Today, which takes no arguments and returns the current UTC Date. It passes pure =
 * false because runs on different days return different dates.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object TodayFunction : FunctionDeclaration(
    "Today", PrimitiveType.Date,
    "Returns the current date in UTC, read when the flow runs.",
    emptyList(),
    listOf(
        ex("Current day", "run on 2024-03-15", "Today()", "2024-03-15"),
    ),
    pure = false,
)
