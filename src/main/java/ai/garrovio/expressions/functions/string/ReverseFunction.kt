/*
 * Reverse returns the characters of a text in reverse order as a String, so "abc" becomes "cba".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ReverseFunction : FunctionDeclaration(
    "Reverse", PrimitiveType.String,
    "Returns the characters of [value] in reverse order.",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Reverse", "word is \"abc\"", "Reverse(word)", "\"cba\""),
    ),
)
