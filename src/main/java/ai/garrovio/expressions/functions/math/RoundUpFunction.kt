/*
 * RoundUp moves away from zero at the given number of digits. So 3.14159 becomes 3.15 even though
 * 3.14 is nearer. digits defaults to 0, and keepInteger sets the result type.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object RoundUpFunction : FunctionDeclaration(
    "RoundUp", AnyType,
    "Rounds [value] away from zero to the given number of [digits].",
    listOf(
        arg("value", "A number.", *NUMBER),
        arg("digits", "The number of decimal places to keep; negative values round to tens, hundreds and so on.", *INT, default = 0),
    ),
    listOf(
        ex("Two decimals", "price is 3.14159", "RoundUp(price, 2)", "3.15"),
    ),
    infer = keepInteger,
)
