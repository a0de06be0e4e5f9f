/*
 * Declares DateAdd2, the DateAdd operation with its arguments reordered to date, count, unit. Its
 * infer returns the type of the first argument, so the result is a Date, Time or DateTime matching
 * the input rather than the AnyType placeholder. 2024-03-15 plus 10 "day" gives 2024-03-25.
 */
package ai.garrovio.expressions.functions.datetime

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType
import ai.garrovio.types.graph.expression.PrimitiveType

object DateAdd2Function : FunctionDeclaration(
    "DateAdd2", AnyType,
    "Adds [count] units of time to [date], like DateAdd with the date first, and returns a value of the same type.",
    listOf(
        arg("date", "A date, time or datetime.", PrimitiveType.Date, PrimitiveType.Time, PrimitiveType.DateTime),
        arg("count", "How many units to add.", *INT),
        arg("unit", "The unit of time. One of \"year\", \"quarter\", \"month\", \"week\", \"day\", \"hour\", \"minute\", \"second\".", *TEXT),
    ),
    listOf(
        ex("Ten days later", "start is 2024-03-15", "DateAdd2(start, 10, \"day\")", "2024-03-25"),
    ),
    infer = { it[0] },
)
