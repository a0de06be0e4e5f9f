/*
 * Declares Substring, which takes characters by 1-based position and count; in "FR-75001" position
 * 4 holds the 7, so start 4 and length 2 give "75".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SubstringFunction : FunctionDeclaration(
    "Substring", PrimitiveType.String,
    "Returns [length] characters of [value] from position [start], counting from 1.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("start", "The position of the first character, from 1.", *INT),
        arg("length", "How many characters to take.", *INT),
    ),
    listOf(
        ex("Middle", "code is \"FR-75001\"", "Substring(code, 4, 2)", "\"75\""),
    ),
)
