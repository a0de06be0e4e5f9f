/*
 * Declares Acos, which returns a Float in radians from 0 to pi and gives null outside -1 to 1.
 * Acos(0) is pi / 2, about 1.5708.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object AcosFunction : FunctionDeclaration(
    "Acos", PrimitiveType.Float,
    "Returns the arc cosine of [value], in radians from 0 to pi; outside -1 to 1 the result is null.",
    listOf(arg("value", "A number from -1 to 1.", *NUMBER)),
    listOf(
        ex("Right angle", "constant", "Acos(0)", "1.5708"),
    ),
)
