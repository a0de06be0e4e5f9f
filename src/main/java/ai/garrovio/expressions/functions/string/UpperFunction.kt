/*
 * Declares Upper, a one-argument String function that turns a whole text to upper case, as "fr" to
 * "FR".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object UpperFunction : FunctionDeclaration(
    "Upper", PrimitiveType.String,
    "Returns [value] in upper case.",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Upper case", "code is \"fr\"", "Upper(code)", "\"FR\""),
    ),
)
