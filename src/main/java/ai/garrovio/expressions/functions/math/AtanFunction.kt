/*
 * Declares Atan, which returns a Float in radians from -pi/2 to pi/2. Atan(1) is pi / 4, about
 * 0.7854.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object AtanFunction : FunctionDeclaration(
    "Atan", PrimitiveType.Float,
    "Returns the arc tangent of [value], in radians from -pi/2 to pi/2.",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("Diagonal", "constant", "Atan(1)", "0.7854"),
    ),
)
