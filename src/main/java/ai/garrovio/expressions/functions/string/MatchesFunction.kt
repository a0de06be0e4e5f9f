/*
 * Matches requires the pattern to cover the whole value, not just part of it. "75001" is exactly
 * five digits, so [0-9]{5} gives true. caseSensitive defaults to true.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object MatchesFunction : FunctionDeclaration(
    "Matches", PrimitiveType.Boolean,
    "Tells whether the whole of [value] matches [pattern].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Zip code", "zip is \"75001\"", "Matches(zip, \"[0-9]{5}\", true)", "true"),
    ),
)
