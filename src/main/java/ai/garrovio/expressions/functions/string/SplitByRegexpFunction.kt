/*
 * SplitByRegexp splits a text at pattern matches into an array of texts, with the return type
 * fixed as ArrayType.stringArray. limit defaults to 0, meaning no limit. In "a, b,c" the pattern
 * ", *" matches both ", " and ",", so the spaces vanish and the parts are a, b and c.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.ArrayType

object SplitByRegexpFunction : FunctionDeclaration(
    "SplitByRegexp", ArrayType.stringArray,
    "Splits [value] at each match of [pattern] and returns the parts as an array of texts.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression matching the separators.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
        arg("limit", "The largest number of parts; the last part keeps the rest of the text. 0 means no limit.", *INT, default = 0),
    ),
    listOf(
        ex("Any spacing", "list is \"a, b,c\"", "SplitByRegexp(list, \", *\")", "[\"a\", \"b\", \"c\"]"),
    ),
)
