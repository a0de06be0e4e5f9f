/*
 * Declares DateDiff2, the DateDiff count with its arguments reordered to start, end, unit, and an
 * Integer result. Only whole units count. From 2023-01-10 to 2023-07-09, the sixth month would be
 * complete only on 2023-07-10, so the result is 5.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DateDiff2Function : FunctionDeclaration(
    "DateDiff2", PrimitiveType.Integer,
    "Counts the whole units of time from [start] to [end], like DateDiff with the unit last.",
    listOf(
        arg("start", "The earlier date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("end", "The later date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("unit", "The unit of time. One of \"year\", \"quarter\", \"month\", \"week\", \"day\", \"hour\", \"minute\", \"second\".", *TEXT),
    ),
    listOf(
        ex("Months between", "hired is 2023-01-10 and left is 2023-07-09", "DateDiff2(hired, left, \"month\")", "5"),
    ),
)
