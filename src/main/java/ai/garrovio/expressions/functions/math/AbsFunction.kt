/*
 * Declares Abs over one number. The keepInteger infer sets the result type in place of the AnyType
 * placeholder, so an Integer input stays Integer, while -12.5 gives 12.5.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.AnyType

object AbsFunction : FunctionDeclaration(
    "Abs", AnyType,
    "Returns the absolute value of [value]; an integer stays an integer.",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("Negative number", "delta is -12.5", "Abs(delta)", "12.5"),
    ),
    infer = keepInteger,
)
