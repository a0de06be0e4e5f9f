/*
 * Repeat returns a text repeated a given number of times, and both arguments are required. "-"
 * with a count of 5 gives "-----", five characters long.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object RepeatFunction : FunctionDeclaration(
    "Repeat", PrimitiveType.String,
    "Returns [value] repeated [count] times.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("count", "How many times.", *INT),
    ),
    listOf(
        ex("Line", "constant", "Repeat(\"-\", 5)", "\"-----\""),
    ),
)
