/*
 * Declares AvgInRow, which takes one vararg of numbers and returns a Float. Nulls are skipped in
 * both the sum and the count, so 12, 15 and null average (12 + 15) / 2 = 13.5, and all nulls give
 * null.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object AvgInRowFunction : FunctionDeclaration(
    "AvgInRow", PrimitiveType.Float,
    "Returns the mean of the non-null [values] given on the same row, or null when all are null.",
    listOf(varg("values", "The numbers to average.", *NUMBER)),
    listOf(
        ex("Average of marks", "math is 12, physics is 15, art is null", "AvgInRow(math, physics, art)", "13.5"),
    ),
)
