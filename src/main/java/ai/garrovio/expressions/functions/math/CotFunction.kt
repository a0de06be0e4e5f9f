/*
 * Declares Cot, the cosine divided by the sine, which returns a Float and gives null where the
 * sine is 0. At pi / 4 the sine and cosine are equal, so the result is 1.0.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CotFunction : FunctionDeclaration(
    "Cot", PrimitiveType.Float,
    "Returns the cotangent of [angle], the cosine divided by the sine; null where the sine is 0.",
    listOf(arg("angle", "An angle in radians.", *NUMBER)),
    listOf(
        ex("Quarter turn", "constant", "Cot(Pi() / 4)", "1.0"),
    ),
)
