/*
 * CountMatchesString counts non-overlapping literal occurrences in any value, read as text. With
 * caseSensitive false, "the" matches both "The" and "the" in "The cat and the hat", giving 2. With
 * the default of true it would match only the lower-case "the", giving 1.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object CountMatchesStringFunction : FunctionDeclaration(
    "CountMatchesString", PrimitiveType.Integer,
    "Counts the non-overlapping occurrences of [search] in [value].",
    listOf(
        arg("value", "The value to search in; values of other types are read as text.", *ANY),
        arg("search", "The text to look for, taken literally.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Words", "text is \"The cat and the hat\"", "CountMatchesString(text, \"the\", false)", "2"),
    ),
)
