/*
 * Declares Atan2, which takes y as the first argument and x second and returns an angle from -pi
 * to pi. Atan2(1, 1) is the point (1, 1), at pi / 4, about 0.7854.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object Atan2Function : FunctionDeclaration(
    "Atan2", PrimitiveType.Float,
    "Returns the angle, in radians from -pi to pi, between the x axis and the point ([x], [y]).",
    listOf(
        arg("y", "The y coordinate.", *NUMBER),
        arg("x", "The x coordinate.", *NUMBER),
    ),
    listOf(
        ex("Diagonal", "constant", "Atan2(1, 1)", "0.7854"),
    ),
)
