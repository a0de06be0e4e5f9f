/*
 * Tan takes an angle in radians and returns a Float. Pi() / 4 is an eighth turn, where sine and
 * cosine are equal, giving 1.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object TanFunction : FunctionDeclaration(
    "Tan", PrimitiveType.Float,
    "Returns the tangent of [angle].",
    listOf(arg("angle", "An angle in radians.", *NUMBER)),
    listOf(
        ex("Eighth turn", "constant", "Tan(Pi() / 4)", "1.0"),
    ),
)
