/*
 * Declares Degrees, which multiplies radians by 180 / pi and returns a Float. Degrees(Pi()) is
 * 180.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object DegreesFunction : FunctionDeclaration(
    "Degrees", PrimitiveType.Float,
    "Converts [angle] from radians to degrees.",
    listOf(arg("angle", "An angle in radians.", *NUMBER)),
    listOf(
        ex("Half turn", "constant", "Degrees(Pi())", "180.0"),
    ),
)
