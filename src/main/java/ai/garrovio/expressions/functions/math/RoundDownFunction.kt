/*
 * RoundDown moves a number toward zero at the given number of decimal digits, so 3.14159 at 2
 * digits drops to 3.14. digits defaults to 0, and keepInteger decides the result type rather than
 * a fixed one.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object RoundDownFunction : FunctionDeclaration(
    "RoundDown", AnyType,
    "Rounds [value] towards zero to the given number of [digits].",
    listOf(
        arg("value", "A number.", *NUMBER),
        arg("digits", "The number of decimal places to keep; negative values round to tens, hundreds and so on.", *INT, default = 0),
    ),
    listOf(
        ex("Two decimals", "price is 3.14159", "RoundDown(price, 2)", "3.14"),
    ),
    infer = keepInteger,
)
