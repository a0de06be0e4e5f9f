/*
 * Log is a logarithm in a chosen base, with a Float result, and null when the value is 0 or less.
 * Log(8, 2) is 3.0 because 2 cubed is 8. Leaving out base uses the default of 10.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object LogFunction : FunctionDeclaration(
    "Log", PrimitiveType.Float,
    "Returns the logarithm of [value] in the given [base]; null for a value of 0 or less.",
    listOf(
        arg("value", "A positive number.", *NUMBER),
        arg("base", "The base of the logarithm, positive and not 1.", *NUMBER, default = 10),
    ),
    listOf(
        ex("Base 2", "constant", "Log(8, 2)", "3.0"),
    ),
)
