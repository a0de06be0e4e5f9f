/*
 * Radians converts an angle in degrees to a Float in radians. 180 degrees is a half turn, so the
 * result is pi, about 3.14159.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RadiansFunction : FunctionDeclaration(
    "Radians", PrimitiveType.Float,
    "Converts [angle] from degrees to radians.",
    listOf(arg("angle", "An angle in degrees.", *NUMBER)),
    listOf(
        ex("Half turn", "constant", "Radians(180)", "3.14159"),
    ),
)
