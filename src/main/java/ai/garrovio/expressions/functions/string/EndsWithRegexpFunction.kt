/*
 * EndsWithRegexp is a Boolean test that a pattern match ends the text. In "report-2024" the
 * pattern [0-9]{4} matches the final 2024, so the result is true. caseSensitive defaults to true.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object EndsWithRegexpFunction : FunctionDeclaration(
    "EndsWithRegexp", PrimitiveType.Boolean,
    "Tells whether [value] ends with a match of [pattern].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Year suffix", "file is \"report-2024\"", "EndsWithRegexp(file, \"[0-9]{4}\", true)", "true"),
    ),
)
