/*
 * Declares Ceiling, which returns an Integer rounded toward positive infinity. 4.2 becomes 5, and
 * -4.2 becomes -4, not -5.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CeilingFunction : FunctionDeclaration(
    "Ceiling", PrimitiveType.Integer,
    "Rounds [value] up to the nearest integer.",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("Positive", "price is 4.2", "Ceiling(price)", "5"),
        ex("Negative", "delta is -4.2", "Ceiling(delta)", "-4"),
    ),
)
