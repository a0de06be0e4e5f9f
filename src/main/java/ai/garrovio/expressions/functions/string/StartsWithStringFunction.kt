/*
 * Declares StartsWithString, a Boolean prefix test that takes the search text literally, with
 * caseSensitive defaulting to true; the example passes false, so "HTTPS//example.com" starts with
 * "https" and yields true.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object StartsWithStringFunction : FunctionDeclaration(
    "StartsWithString", PrimitiveType.Boolean,
    "Tells whether [value] starts with [search].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("search", "The text to look for, taken literally.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Prefix", "url is \"HTTPS//example.com\"", "StartsWithString(url, \"https\", false)", "true"),
    ),
)
