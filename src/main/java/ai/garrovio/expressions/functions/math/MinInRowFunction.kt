/*
 * MinInRow is the counterpart of MaxInRow: it takes the smallest non-null value among numbers,
 * texts, dates or times. 2024-02-27 comes before 2024-03-01, so paid wins. common() decides the
 * result type.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object MinInRowFunction : FunctionDeclaration(
    "MinInRow", AnyType,
    "Returns the smallest of the non-null [values] given on the same row, or null when all are null.",
    listOf(varg("values", "The values to compare; numbers, text, dates or times.", *ORDERED)),
    listOf(
        ex("Earliest date", "ordered is 2024-03-01, paid is 2024-02-27", "MinInRow(ordered, paid)", "2024-02-27"),
    ),
    infer = common(),
)
