/*
 * Declares Cos, which takes an angle in radians and returns a Float. Cos(0) is 1.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CosFunction : FunctionDeclaration(
    "Cos", PrimitiveType.Float,
    "Returns the cosine of [angle].",
    listOf(arg("angle", "An angle in radians.", *NUMBER)),
    listOf(
        ex("Zero", "constant", "Cos(0)", "1.0"),
    ),
)
