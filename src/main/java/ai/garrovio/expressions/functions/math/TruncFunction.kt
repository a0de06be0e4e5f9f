/*
 * Trunc cuts digits without rounding, so -3.99 becomes -3.0, not the -4 that Floor would give.
 * digits defaults to 0, and keepInteger, rather than a fixed type, decides the result type.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object TruncFunction : FunctionDeclaration(
    "Trunc", AnyType,
    "Cuts [value] to the given number of [digits] without rounding.",
    listOf(
        arg("value", "A number.", *NUMBER),
        arg("digits", "The number of decimal places to keep; negative values round to tens, hundreds and so on.", *INT, default = 0),
    ),
    listOf(
        ex("Integer part", "price is -3.99", "Trunc(price)", "-3.0"),
    ),
    infer = keepInteger,
)
