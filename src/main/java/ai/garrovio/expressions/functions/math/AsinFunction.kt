/*
 * Declares Asin, which returns a Float in radians from -pi/2 to pi/2 and gives null outside -1 to
 * 1. Asin(1) is pi / 2, about 1.5708.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object AsinFunction : FunctionDeclaration(
    "Asin", PrimitiveType.Float,
    "Returns the arc sine of [value], in radians from -pi/2 to pi/2; outside -1 to 1 the result is null.",
    listOf(arg("value", "A number from -1 to 1.", *NUMBER)),
    listOf(
        ex("Right angle", "constant", "Asin(1)", "1.5708"),
    ),
)
