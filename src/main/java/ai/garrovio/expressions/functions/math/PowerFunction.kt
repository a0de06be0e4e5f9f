/*
 * Power takes two numeric arguments and returns a Float even when both inputs are whole numbers.
 * That is why Power(3, 2) shows 9.0 instead of 9.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object PowerFunction : FunctionDeclaration(
    "Power", PrimitiveType.Float,
    "Returns [base] raised to the power [exponent].",
    listOf(
        arg("base", "The number to raise.", *NUMBER),
        arg("exponent", "The power.", *NUMBER),
    ),
    listOf(
        ex("Square", "side is 3", "Power(side, 2)", "9.0"),
    ),
)
