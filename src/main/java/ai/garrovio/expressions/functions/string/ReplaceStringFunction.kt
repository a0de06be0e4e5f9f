/*
 * ReplaceString is the literal counterpart of ReplaceRegexp: search is not a pattern.
 * caseSensitive and all default to true. Passing false for all replaces only the first occurrence,
 * so "a-b-c" becomes "a+b-c" and the second hyphen stays.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ReplaceStringFunction : FunctionDeclaration(
    "ReplaceString", PrimitiveType.String,
    "Replaces the occurrences of [search] in [value] with [replacement], all of them or only the first.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("search", "The text to look for, taken literally.", *TEXT),
        arg("replacement", "The text to put instead.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
        arg("all", "Whether to replace every occurrence, not only the first.", *BOOL, default = true),
    ),
    listOf(
        ex("First only", "text is \"a-b-c\"", "ReplaceString(text, \"-\", \"+\", true, false)", "\"a+b-c\""),
    ),
)
