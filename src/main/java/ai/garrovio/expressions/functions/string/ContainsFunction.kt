/*
 * Contains is a Boolean substring test in which search is taken literally, not as a pattern, so
 * the dot in "@example." matches only a dot. caseSensitive defaults to true, and the example
 * passes it explicitly.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object ContainsFunction : FunctionDeclaration(
    "Contains", PrimitiveType.Boolean,
    "Tells whether [value] contains [search].",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("search", "The text to look for, taken literally.", *TEXT),
        arg("caseSensitive", "Whether letter case must match.", *BOOL, default = true),
    ),
    listOf(
        ex("Domain", "email is \"ann@example.com\"", "Contains(email, \"@example.\", true)", "true"),
    ),
)
