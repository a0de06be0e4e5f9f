/*
 * Declares DateDiff, which takes the unit first, then start and end, and returns an Integer. It
 * counts whole units from start to end, so 2024-03-01 to 2024-03-15 in "day" gives 15 - 1 = 14.
 * Swapping start and end makes the result negative, -14.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateDiffFunction : FunctionDeclaration(
    "DateDiff", PrimitiveType.Integer,
    "Counts the whole units of time from [start] to [end]; negative when end is before start.",
    listOf(
        arg("unit", "The unit of time. One of \"year\", \"quarter\", \"month\", \"week\", \"day\", \"hour\", \"minute\", \"second\".", *TEXT),
        arg("start", "The earlier date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("end", "The later date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
    ),
    listOf(
        ex("Days between", "ordered is 2024-03-01 and shipped is 2024-03-15", "DateDiff(\"day\", ordered, shipped)", "14"),
    ),
)
