/*
 * Sin takes an angle in radians, not degrees, and returns a Float. Pi() / 2 is a quarter turn,
 * whose sine is 1.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SinFunction : FunctionDeclaration(
    "Sin", PrimitiveType.Float,
    "Returns the sine of [angle].",
    listOf(arg("angle", "An angle in radians.", *NUMBER)),
    listOf(
        ex("Quarter turn", "constant", "Sin(Pi() / 2)", "1.0"),
    ),
)
