/*
 * Declares Lower, a one-argument expression function over text that returns a String, with one
 * example lower-casing an email address.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object LowerFunction : FunctionDeclaration(
    "Lower", PrimitiveType.String,
    "Returns [value] in lower case.",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Lower case", "email is \"Ann@Example.com\"", "Lower(email)", "\"ann@example.com\""),
    ),
)
