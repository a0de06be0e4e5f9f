/*
 * Sqrt has a Float result and gives null for negative input, where no real square root exists. An
 * area of 16 gives 4.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SqrtFunction : FunctionDeclaration(
    "Sqrt", PrimitiveType.Float,
    "Returns the square root of [value]; null for a negative value.",
    listOf(arg("value", "A number, 0 or more.", *NUMBER)),
    listOf(
        ex("Square root", "area is 16", "Sqrt(area)", "4.0"),
    ),
)
