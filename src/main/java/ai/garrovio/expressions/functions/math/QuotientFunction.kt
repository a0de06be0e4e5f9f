/*
 * Quotient returns the integer part of a division, and null when the divisor is 0. It pairs with
 * Module: 135 = 2 × 60 + 15 gives a quotient of 2 and a remainder of 15.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object QuotientFunction : FunctionDeclaration(
    "Quotient", PrimitiveType.Integer,
    "Returns the integer part of [dividend] divided by [divisor]; null when the divisor is 0.",
    listOf(
        arg("dividend", "The number to divide.", *NUMBER),
        arg("divisor", "The number to divide by.", *NUMBER),
    ),
    listOf(
        ex("Whole hours", "minutes is 135", "Quotient(minutes, 60)", "2"),
    ),
)
