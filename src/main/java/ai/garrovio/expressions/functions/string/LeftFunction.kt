/*
 * Left keeps the first count characters of a text, or the whole text when it is shorter.
 * "FR-75001" with a count of 2 gives "FR".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object LeftFunction : FunctionDeclaration(
    "Left", PrimitiveType.String,
    "Returns the first [count] characters of [value]; the whole text when it is shorter.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("count", "How many characters to keep.", *INT),
    ),
    listOf(
        ex("Prefix", "code is \"FR-75001\"", "Left(code, 2)", "\"FR\""),
    ),
)
