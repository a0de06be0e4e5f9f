/*
 * Length returns an Integer count of the characters in a text. The space in "Ann Lee" counts, so
 * the result is 7, not 6.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object LengthFunction : FunctionDeclaration(
    "Length", PrimitiveType.Integer,
    "Returns the number of characters in [value].",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Length", "name is \"Ann Lee\"", "Length(name)", "7"),
    ),
)
