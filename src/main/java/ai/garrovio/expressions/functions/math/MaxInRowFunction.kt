/*
 * MaxInRow compares any number of ordered values within one row and skips nulls. Its declared type
 * is AnyType, and the real result type is left to common(). With q1, q2 and q3 at 7, 12 and 9, it
 * gives 12.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object MaxInRowFunction : FunctionDeclaration(
    "MaxInRow", AnyType,
    "Returns the largest of the non-null [values] given on the same row, or null when all are null.",
    listOf(varg("values", "The values to compare; numbers, text, dates or times.", *ORDERED)),
    listOf(
        ex("Best score", "q1 is 7, q2 is 12, q3 is 9", "MaxInRow(q1, q2, q3)", "12"),
    ),
    infer = common(),
)
