/*
 * IsOdd is the Boolean counterpart of IsEven and also takes only integers. The same seat 14
 * example gives false here.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object IsOddFunction : FunctionDeclaration(
    "IsOdd", PrimitiveType.Boolean,
    "Tells whether the integer [value] is odd.",
    listOf(arg("value", "An integer.", *INT)),
    listOf(
        ex("Odd", "seat is 14", "IsOdd(seat)", "false"),
    ),
)
