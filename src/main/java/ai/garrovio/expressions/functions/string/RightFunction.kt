/*
 * Right keeps the last count characters of a text, or the whole text when it is shorter.
 * "FR-75001" with 5 gives "75001", the mirror of Left giving "FR" on the same code.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RightFunction : FunctionDeclaration(
    "Right", PrimitiveType.String,
    "Returns the last [count] characters of [value]; the whole text when it is shorter.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("count", "How many characters to keep.", *INT),
    ),
    listOf(
        ex("Suffix", "code is \"FR-75001\"", "Right(code, 5)", "\"75001\""),
    ),
)
