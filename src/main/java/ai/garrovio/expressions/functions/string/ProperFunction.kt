/*
 * Proper capitalizes the first letter of each word and puts the rest in lower case. "aNN lEE"
 * becomes "Ann Lee" because both words are reshaped.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ProperFunction : FunctionDeclaration(
    "Proper", PrimitiveType.String,
    "Returns [value] with the first letter of each word in upper case and the others in lower case.",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Name", "name is \"aNN lEE\"", "Proper(name)", "\"Ann Lee\""),
    ),
)
