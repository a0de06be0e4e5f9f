/*
 * Sign maps a number to -1, 0 or 1 as an Integer. -7.5 is negative, so the example gives -1
 * whatever the size of the number.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SignFunction : FunctionDeclaration(
    "Sign", PrimitiveType.Integer,
    "Returns -1 when [value] is negative, 0 when it is zero and 1 when it is positive.",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("Negative", "delta is -7.5", "Sign(delta)", "-1"),
    ),
)
