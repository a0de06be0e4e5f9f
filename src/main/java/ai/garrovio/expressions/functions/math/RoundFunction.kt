/*
 * Round keeps a number of decimal digits and rounds halves away from zero. A negative digits
 * rounds to the left of the point: 1250 at -2 is 12.5 hundreds, which rounds up to 13 hundreds,
 * giving 1300. keepInteger decides the result type.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object RoundFunction : FunctionDeclaration(
    "Round", AnyType,
    "Rounds [value] to the given number of [digits], halves away from zero.",
    listOf(
        arg("value", "A number.", *NUMBER),
        arg("digits", "The number of decimal places to keep; negative values round to tens, hundreds and so on.", *INT, default = 0),
    ),
    listOf(
        ex("Two decimals", "price is 3.14159", "Round(price, 2)", "3.14"),
        ex("Hundreds", "total is 1250", "Round(total, -2)", "1300"),
    ),
    infer = keepInteger,
)
