/*
 * Declares SubstringRegexpDelimiter, which cuts a text at matches of a regular expression instead
 * of a literal delimiter. In the example, the first match of "[;,]" in "a;b,c" is the semicolon,
 * so count 1 returns "a".
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SubstringRegexpDelimiterFunction : FunctionDeclaration(
    "SubstringRegexpDelimiter", PrimitiveType.String,
    "Returns the part of [value] before the [count]-th match of [pattern]; with a negative count, the part after the count-th match from the end.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression matching the separators.", *TEXT),
        arg("count", "Which match; negative counts from the end.", *INT),
    ),
    listOf(
        ex("First field", "line is \"a;b,c\"", "SubstringRegexpDelimiter(line, \"[;,]\", 1)", "\"a\""),
    ),
)
