/*
 * Declares Trim, a one-argument String function; the example strips two spaces from each side of "
 * Ann  ", leaving "Ann".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object TrimFunction : FunctionDeclaration(
    "Trim", PrimitiveType.String,
    "Removes the spaces, tabs and line breaks at both ends of [value].",
    listOf(arg("value", "The text to work on.", *TEXT)),
    listOf(
        ex("Padding", "name is \"  Ann  \"", "Trim(name)", "\"Ann\""),
    ),
)
