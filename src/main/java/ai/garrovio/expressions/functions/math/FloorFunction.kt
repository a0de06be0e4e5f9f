/*
 * Floor returns an Integer for any number. Rounding down goes toward negative infinity, so the
 * example -4.2 gives -5, not -4.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object FloorFunction : FunctionDeclaration(
    "Floor", PrimitiveType.Integer,
    "Rounds [value] down to the nearest integer.",
    listOf(arg("value", "A number.", *NUMBER)),
    listOf(
        ex("Positive", "price is 4.8", "Floor(price)", "4"),
        ex("Negative", "delta is -4.2", "Floor(delta)", "-5"),
    ),
)
