/*
 * Declares StartsWithRegexp, a Boolean test of a text against a regular expression, with
 * caseSensitive defaulting to true; in the example the leading 7 of "7ABC" matches "[0-9]", giving
 * true.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object StartsWithRegexpFunction : FunctionDeclaration(
    "StartsWithRegexp", PrimitiveType.Boolean,
    "Tells whether [value] starts with a match of [pattern].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("pattern", "A regular expression.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Leading digit", "code is \"7ABC\"", "StartsWithRegexp(code, \"[0-9]\", true)", "true"),
    ),
)
