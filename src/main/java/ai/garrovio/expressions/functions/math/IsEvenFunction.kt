/*
 * IsEven is a Boolean test that takes only integers. Seat 14 divides by 2 with no remainder, so
 * the example gives true.
 */
package ai.garrovio.expressions.functions.math

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object IsEvenFunction : FunctionDeclaration(
    "IsEven", PrimitiveType.Boolean,
    "Tells whether the integer [value] is even.",
    listOf(arg("value", "An integer.", *INT)),
    listOf(
        ex("Even", "seat is 14", "IsEven(seat)", "true"),
    ),
)
