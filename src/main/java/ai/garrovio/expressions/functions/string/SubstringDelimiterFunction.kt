/*
 * Declares SubstringDelimiter, which cuts text at a chosen occurrence of a literal delimiter,
 * counted from either end.
 */
package ai.garrovio.expressions.functions.string

import ai.garrovio.expressions.functions.FunctionDeclaration
import ai.garrovio.types.graph.expression.PrimitiveType

object SubstringDelimiterFunction : FunctionDeclaration(
    "SubstringDelimiter", PrimitiveType.String,
    "Returns the part of [value] before the [count]-th occurrence of [delimiter]; with a negative count, the part after the count-th occurrence from the end.",
    listOf(
        arg("value", "The text to work on.", *TEXT),
        arg("delimiter", "The text that separates the parts, taken literally.", *TEXT),
        arg("count", "Which occurrence; negative counts from the end.", *INT),
    ),
    listOf(
        ex("Domain", "host is \"www.example.com\"", "SubstringDelimiter(host, \".\", -2)", "\"example.com\""),
    ),
)
