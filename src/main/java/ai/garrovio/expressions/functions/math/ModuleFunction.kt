/*
 * Module returns a remainder whose sign follows the dividend, and null when the divisor is 0. 135
 * minutes is 2 × 60 plus 15, so Module(minutes, 60) is 15. The result type comes from common()
 * rather than being fixed.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object ModuleFunction : FunctionDeclaration(
    "Module", AnyType,
    "Returns the remainder of dividing [dividend] by [divisor], with the sign of the dividend; null when the divisor is 0.",
    listOf(
        arg("dividend", "The number to divide.", *NUMBER),
        arg("divisor", "The number to divide by.", *NUMBER),
    ),
    listOf(
        ex("Remainder", "minutes is 135", "Module(minutes, 60)", "15"),
    ),
    infer = common(),
)
