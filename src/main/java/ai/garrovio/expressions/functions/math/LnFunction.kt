/*
 * Declares the natural logarithm, which returns a Float, or null for input of 0 or less.
 * Ln(Exp(2)) gives 2.0 because the two functions undo each other.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object LnFunction : FunctionDeclaration(
    "Ln", PrimitiveType.Float,
    "Returns the natural logarithm of [value]; null for 0 or less.",
    listOf(arg("value", "A positive number.", *NUMBER)),
    listOf(
        ex("e", "constant", "Ln(Exp(2))", "2.0"),
    ),
)
