/*
 * Declares Stuff, which splices text into a string by 1-based position. In the example, start 5
 * and length 8 remove characters 5 to 12 of the 16-digit card, "22223333", and eight asterisks
 * take their place, keeping "4111" and "4444".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object StuffFunction : FunctionDeclaration(
    "Stuff", PrimitiveType.String,
    "Deletes [length] characters of [value] from position [start], counting from 1, and inserts [insert] there.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("start", "The position of the first character to delete, from 1.", *INT),
        arg("length", "How many characters to delete.", *INT),
        arg("insert", "The text to insert.", *TEXT),
    ),
    listOf(
        ex("Mask", "card is \"4111222233334444\"", "Stuff(card, 5, 8, \"********\")", "\"4111********4444\""),
    ),
)
