/*
 * CountMatchesRegexp counts non-overlapping regular expression matches in a value of any type,
 * read as text. In "a1b22c333", [0-9]+ matches the runs 1, 22 and 333, so the count is 3, not the
 * six digits.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CountMatchesRegexpFunction : FunctionDeclaration(
    "CountMatchesRegexp", PrimitiveType.Integer,
    "Counts the non-overlapping matches of [pattern] in [value].",
    listOf(
        arg("value", "The value to search in; values of other types are read as text.", *ANY),
        arg("pattern", "A regular expression.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Digits", "code is \"a1b22c333\"", "CountMatchesRegexp(code, \"[0-9]+\", true)", "3"),
    ),
)
