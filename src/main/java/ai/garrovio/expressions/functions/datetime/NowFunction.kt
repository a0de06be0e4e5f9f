/*
 * Declares Now, which takes no arguments and returns a UTC DateTime. It passes pure = false
 * because its value depends on when the flow runs, not on any input.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object NowFunction : FunctionDeclaration(
    "Now", PrimitiveType.DateTime,
    "Returns the current date and time in UTC, read when the flow runs.",
    emptyList(),
    listOf(
        ex("Current moment", "run at 2024-03-15 10:20:30 UTC", "Now()", "2024-03-15 10:20:30"),
    ),
    pure = false,
)
