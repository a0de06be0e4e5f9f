/*
 * In is a Boolean test of whether a value equals any of a variable list of candidates of any type.
 * "Sat" equals the first candidate, so the example gives true.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object InFunction : FunctionDeclaration(
    "In", PrimitiveType.Boolean,
    "Tells whether [value] equals one of [candidates].",
    listOf(
        arg("value", "The value to look for.", *ANY),
        varg("candidates", "The values to compare with.", *ANY),
    ),
    listOf(
        ex("Weekend", "day is \"Sat\"", "In(day, \"Sat\", \"Sun\")", "true"),
    ),
)
